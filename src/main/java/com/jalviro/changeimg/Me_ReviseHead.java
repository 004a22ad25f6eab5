/*
 * Bare holder of two public String fields, set and read directly.
 */
package com.jalviro.changeimg;

public class Me_ReviseHead {
	public String headLocalpath ;// 本地图片位置
	public String headResult ;// 返回头像url
	
}

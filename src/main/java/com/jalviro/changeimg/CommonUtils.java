/*
 * Helpers for the avatar screens: start an activity for a result, copy a file through an 8 KB
 * buffer, and decode an image either whole or shrunk by a power of two. The shrinking decode reads
 * only the bounds first, then decodes pixels at the chosen scale.
 */
package com.jalviro.changeimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 更换头像用到的工具方法：启动界面、复制文件、解码图片。
 */
public class CommonUtils {

	/**
	 * 以 requestCode 启动 cls 界面并等待其结果。
	 */
	public static void launchActivityForResult(Activity activity, Class<?> cls,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 把文件 from 复制到 to；目标已存在且 overwrite 为 false 时不复制。
	 */
	public static void copyfile(String from, String to, boolean overwrite) {
		if (!overwrite && new File(to).exists()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			// The loop ends when read returns -1 at end of file.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按原尺寸解码图片文件，失败时返回 null。
	 */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 解码图片文件，按 2 的幂缩小，缩小后较短的一边仍不小于 maxSide；失败时返回 null。
	 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels; non-positive
		// sizes mean the file could not be decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles sample while both halved sides stay at or above maxSide. For 4000x3000 with
		// maxSide 300 this gives 8, which decodes to 500x375. A maxSide of 0 or less keeps 1.
		while (maxSide > 0 && opts.outWidth / (sample * 2) >= maxSide
				&& opts.outHeight / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}

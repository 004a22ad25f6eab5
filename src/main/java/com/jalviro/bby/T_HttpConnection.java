/*
 * Two static network helpers: getBitmap fetches an image over HTTP and decodes it, and uploadimg
 * posts a local file to the server's /upload path with the current user's id and token, then
 * parses the two-line reply. Both return null on the failures they check for.
 */
package com.jalviro.bby;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载与头像上传
 */
public class T_HttpConnection {

	// 下载网络图片,失败返回 null
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			// Volley's image cache keys put "#W<width>#H<height>#S<scale>" before the address
			conn = (HttpURLConnection) new URL(url.substring(url.indexOf("http"))).openConnection();
			conn.setConnectTimeout(9000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("getBitmap", "下载图片失败:" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 上传图片到服务器,成功返回图片地址,失败返回 null
	public static String uploadimg(String path) {
		HttpRequest request = new HttpRequest();
		request.open("POST", MyApplication.getServerUrl() + "/upload");
		request.setFileInfo(path);
		int ret = request.send("uid=" + T_Protocol.getCurrentUserID() + "&token="
				+ T_Protocol.getCurrentUserToken());
		// Any non-zero result from send is treated as failure, and the body is never read.
		if (ret != 0) {
			return null;
		}
		// 返回内容两行:结果码和图片地址
		String[] lines = request.getResponseBody().split("\n", 2);
		// split with limit 2 keeps any further newlines inside the address part; after trimming,
		// the first line must equal the expected success code exactly.
		if (lines.length < 2 || !lines[0].trim().equals("805306367")) {
			Log.e("uploadimg", "上传失败:" + request.getResponseBody());
			return null;
		}
		String url = lines[1].trim();
		return url.isEmpty() ? null : url;
	}
}

/*
 * Runs the update flow across worker threads and the main thread. checkUpdate fetches the version
 * record off the UI thread, compares its code with the installed versionCode and, only for a
 * higher code, posts showNoticeDialog through the main-looper handler. Accepting the notice opens
 * a non-cancelable progress dialog and downloads the package on another thread, which posts
 * progress and finally the install intent back through the same handler. showDownloadDialog sets
 * progressBar and downloadDialog before starting that thread, which then reads them.
 */
package com.jalviro.bby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查软件更新:服务器 /update 返回三行(versionCode、versionName、下载地址),
 * 有新版本时提示用户,确认后下载并安装
 */
public class UpdateManager {
	private Context context;
	/**
	 * Bound to the main looper so that posts from worker threads run where views and dialogs may
	 * be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Dialog downloadDialog;
	private ProgressBar progressBar;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							MyApplication.getServerUrl() + "/update").openConnection();
					conn.setConnectTimeout(9000);
					conn.setReadTimeout(8000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						return;
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"));
					// A missing line makes readLine return null and trim throw, and a non-numeric
					// code makes parseInt throw; both end in the catch below.
					final int code = Integer.parseInt(reader.readLine().trim());
					final String name = reader.readLine().trim();
					final String url = reader.readLine().trim();
					reader.close();
					conn.disconnect();
					int current = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					// Equal or lower codes do nothing, so the prompt appears only for a strictly
					// newer build.
					if (code > current) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog(name, url);
							}
						});
					}
				} catch (Exception e) {
					// 检查失败时不提示
				}
			}
		}.start();
	}

	private void showNoticeDialog(String name, final String url) {
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("检测到新版本" + name + ",立即更新吗?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(url);
					}
				}).setNegativeButton("稍后更新", null).show();
	}

	private void showDownloadDialog(final String url) {
		View v = View.inflate(context, R.layout.soft_update_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(context).setTitle("正在更新").setView(v)
				.setCancelable(false).create();
		downloadDialog.show();
		new Thread() {
			@Override
			public void run() {
				final File apk = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						if (apk != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the file with the package-archive type so the system installer
							// handles it; a null result only closes the dialog.
							intent.setDataAndType(Uri.fromFile(apk),
									"application/vnd.android.package-archive");
							context.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	// 下载安装包到缓存目录,失败返回 null
	private File download(String url) {
		// The file name is always the same, so each download overwrites the previous one.
		File apk = new File(context.getExternalCacheDir(), "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(9000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			// getContentLength is -1 when the server sends no length, and then no progress is
			// posted.
			final int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int count = 0;
			int shown = -1;
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
					if (length > 0) {
						// Computed in long so count*100 cannot overflow int on large files; e.g.
						// 2,000,000 of 8,000,000 bytes gives 25. A repeated percentage is skipped,
						// so the UI gets one post per distinct value.
						final int progress = (int) (count * 100L / length);
						if (progress == shown) {
							continue;
						}
						shown = progress;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}
				}
			} finally {
				in.close();
				out.close();
				conn.disconnect();
			}
			return apk;
		} catch (Exception e) {
			// Removes any partly written package before reporting failure.
			apk.delete();
			return null;
		}
	}
}

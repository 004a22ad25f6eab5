/*
 * Shows a grid whose first cell starts the camera and whose other cells are device images read
 * once from MediaStore in onCreate, newest first. Tapping an image passes its path to the crop
 * screen and closes this one. The camera intent is started from the personal-info screen's
 * instance, so the capture result goes there and not here. Thumbnails are decoded one at a time on
 * a background thread and kept in a byte-limited LRU cache. They are set on the UI thread only if
 * the ImageView's tag still names the same path. onDestroy stops the thread and empties the cache.
 */
package com.jalviro.changeimg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalviro.bby.ActivityPersonalInfo;
import com.jalviro.bby.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择头像图片：网格第一格拍照，其余为设备中的图片（最新的在前）。选中的图片交给
 * ActivityClipHeadPicture 裁剪，本界面随即关闭且不返回结果。
 */
public class PhotoSelectorActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** 拍照的请求码。 */
	private static final int REQUEST_CAMERA = 65540;

	private final List<String> photoPaths = new ArrayList<String>();
	private PhotoAdapter adapter;
	private int itemSize;

	/**
	 * The cache budget is one sixteenth of the heap limit, counted in bytes. For example, a 256 MB
	 * maxMemory allows 16 MB of thumbnails.
	 */
	private final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row bytes times height is the bitmap's pixel memory, in the same unit as the budget
			// above.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * One worker decodes thumbnails in the order cells ask for them; shutdownNow in onDestroy
	 * drops any still queued.
	 */
	private final ExecutorService thumbLoader = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photoselector);

		findViewById(R.id.bv_back_lh).setOnClickListener(this);

		int spacing = getResources().getDimensionPixelSize(
				R.dimen.sticky_item_horizontalSpacing);
		// Cell side is the screen width minus two spacings, split three ways. For example, 1080 px
		// with 10 px spacing gives (1080-20)/3 = 353. The same value is the maxSide for thumbnail
		// decoding.
		itemSize = (getResources().getDisplayMetrics().widthPixels - spacing * 2) / 3;

		loadPhotoPaths();
		adapter = new PhotoAdapter();
		GridView gridView = (GridView) findViewById(R.id.gv_photos_ar);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 从媒体库读取所有图片的文件路径，按修改时间从新到旧。
	 */
	private void loadPhotoPaths() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// query can return null, and the grid then holds only the camera cell.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows with a null DATA path are skipped, so getView and clipPicture always get a
				// non-null path.
				if (path != null) {
					photoPaths.add(path);
				}
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bv_back_lh) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			// 拍照的结果由个人信息界面的请求码 65540 接收,它把照片交给裁剪界面
			try {
				ActivityPersonalInfo.PerInstance.startActivityForResult(
						new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				// The screen closes only if the camera intent resolved. Without a camera app the
				// toast shows and the grid stays open.
				finish();
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "未找到相机", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Grid position n maps to photoPaths index n-1 because cell 0 is the camera.
			clipPicture(photoPaths.get(position - 1));
		}
	}

	/**
	 * 打开裁剪界面并关闭本界面。结果保持 RESULT_CANCELED：调用方把请求码 0 的 RESULT_OK 当作改名结果。
	 */
	private void clipPicture(String path) {
		Intent intent = new Intent(this, ActivityClipHeadPicture.class);
		intent.putExtra("selectPicture", path);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		thumbLoader.shutdownNow();
		thumbCache.evictAll();
	}

	/**
	 * 第 0 格是拍照按钮，第 n 格是 photoPaths 的第 n-1 张图片。缩略图在后台线程解码。
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : photoPaths.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the camera cell and photo cells from being recycled into each
			// other. getView depends on this, because it picks the layout by position only when
			// convertView is null.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int layout = position == 0 ? R.layout.view_camera : R.layout.layout_photoitem;
				convertView = LayoutInflater.from(PhotoSelectorActivity.this).inflate(
						layout, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemSize));
			}
			if (position == 0) {
				return convertView;
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
			String path = photoPaths.get(position - 1);
			// The tag records which path this possibly recycled view now shows; loadThumb checks
			// it before setting a late result.
			imageView.setTag(path);
			Bitmap cached = thumbCache.get(path);
			if (cached != null) {
				imageView.setImageBitmap(cached);
			} else {
				// Clearing first stops the previous occupant's thumbnail from showing while the
				// new one decodes.
				imageView.setImageDrawable(null);
				loadThumb(imageView, path);
			}
			return convertView;
		}
	}

	/**
	 * 后台解码缩略图；解码完成时若该 ImageView 仍显示这张图片则设置上去。
	 */
	private void loadThumb(final ImageView imageView, final String path) {
		// After onDestroy the executor would reject new tasks, so requests from late getView calls
		// are dropped here.
		if (thumbLoader.isShutdown()) {
			return;
		}
		thumbLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = CommonUtils.decodeFile(path, itemSize);
				if (bitmap == null) {
					return;
				}
				// LruCache methods are synchronized, so the worker can fill it while getView reads
				// it on the UI thread.
				thumbCache.put(path, bitmap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the cell was rebound to another path meanwhile, the bitmap is only
						// cached, not shown.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}

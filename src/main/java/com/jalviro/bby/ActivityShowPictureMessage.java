/*
 * Shows one picture full screen. The address arrives in the intent extra "SELECTPICTUREMSG", and
 * Volley's ImageLoader fetches it into headImg through the app-wide request queue
 * MyApplication.mQueue. A tap on the frame closes the screen.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class ActivityShowPictureMessage extends Activity implements
		OnClickListener {
	private FrameLayout layout;// 布局
	private ImageView headImg;// 大图展示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bighead_pic);
		MyApplication.getInstance().addActivity(this);
		String path = this.getIntent().getStringExtra("SELECTPICTUREMSG");
		headImg = (ImageView) findViewById(R.id.look_head_img);
		layout = (FrameLayout) findViewById(R.id.look_img_layout);
		layout.setOnClickListener(this);
		// The loader and its BitmapCache are created inside onCreate, so each opening of this
		// screen builds its own.
		ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue,
				new BitmapCache());
		// Both the default and the error resource are ic_launcher, so the same icon shows while
		// loading and if loading fails.
		ImageListener listener = ImageLoader.getImageListener(headImg,
				R.drawable.ic_launcher, R.drawable.ic_launcher);

		mImageLoader.get(path, listener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_img_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}

}

/*
 * Shows a head picture full screen, loaded through Volley's ImageLoader on the shared request
 * queue with a BitmapCache, and closes when the surrounding frame is tapped. The URL comes from
 * the GETPICURL extra when present, otherwise from the signed-in user's avatar URL.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * 原始头像查看界面
 * 
 * @abstract ActivityBigHeadPicture
 * 
 */
public class ActivityBigHeadPicture extends Activity implements View.OnClickListener
{
	private ImageView headImg = null;
	private FrameLayout layout = null;
	private Context context = null;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bighead_pic);
		context = this;
		MyApplication.getInstance().addActivity(this);
		
		headImg=(ImageView) findViewById(R.id.look_head_img);
		layout=(FrameLayout) findViewById(R.id.look_img_layout);
		layout.setOnClickListener(this);
		
		String picUrl=this.getIntent().getStringExtra("GETPICURL");
		// Both branches build the same loader and listener and differ only in the URL, so a
		// missing extra shows the current user's own avatar.
		if(picUrl!=null)
		{
			ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue,new BitmapCache());
            // The launcher icon is both the placeholder while loading and the image shown if the
            // request fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImg,R.drawable.ic_launcher, R.drawable.ic_launcher);
            mImageLoader.get(picUrl, listener);
		}
		else
		{
			ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue,new BitmapCache());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImg,R.drawable.ic_launcher, R.drawable.ic_launcher);
            mImageLoader.get(T_RuntimeManager.userInfo.userAvatarurl, listener);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.look_img_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}
}

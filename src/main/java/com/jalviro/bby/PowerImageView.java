/*
 * Decides once, in the three-argument constructor, whether android:src names a .gif resource; if
 * it does, the GIF is decoded into a Movie, and onDraw draws the frame for the current time
 * instead of the ImageView drawable. mPlaying and mMovieStart carry the playback clock between
 * draws: while playing, each draw schedules the next with invalidate, and the time wraps modulo
 * the movie duration. Without auto_play, a click listener starts the loop. The one-argument
 * constructor skips all of this, and the view then acts as a plain ImageView.
 */
package com.jalviro.bby;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 能播放GIF动画的ImageView。android:src是GIF时用Movie逐帧绘制(需软件绘制层)：auto_play为true时
 * 自动循环播放，否则先显示第一帧，点击后开始播放。src不是GIF或无法解码时与普通ImageView相同。
 */
public class PowerImageView extends ImageView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private Movie mMovie;
	private boolean mPlaying = false;
	private long mMovieStart = 0;

	public PowerImageView(Context context) {
		super(context);
	}

	public PowerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
		boolean autoPlay = a.getBoolean(R.styleable.PowerImageView_auto_play, false);
		a.recycle();

		// src is read as a resource id straight from the android namespace; a missing or
		// non-resource src yields 0 and skips decoding.
		int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
		if (resId != 0 && isGif(resId)) {
			InputStream is = getResources().openRawResource(resId);
			mMovie = Movie.decodeStream(is);
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mMovie != null) {
			mPlaying = autoPlay;
			if (!autoPlay) {
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPlaying = true;
						invalidate();
					}
				});
			}
		}
	}

	private boolean isGif(int resId) {
		TypedValue value = new TypedValue();
		getResources().getValue(resId, value, true);
		// When resolved, TypedValue.string holds the resource's file path, so its extension
		// decides; a resource with no string counts as not a GIF.
		return value.string != null && value.string.toString().toLowerCase().endsWith(".gif");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		int time = 0;
		if (mPlaying) {
			long now = SystemClock.uptimeMillis();
			// The start is stamped on the first playing frame, so playback begins at time zero;
			// e.g. 2500 ms after the start, a 1000 ms movie shows time 500.
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration();
			if (duration > 0) {
				time = (int) ((now - mMovieStart) % duration);
			}
		}
		mMovie.setTime(time);

		// 按比例缩放到内容区域并居中
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// min makes the whole movie fit: a 200x100 movie in a 100x100 content area gets scale 0.5
		// and is shifted down 25 px to centre it.
		float scale = Math.min((float) contentWidth / mMovie.width(), (float) contentHeight / mMovie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (contentWidth - mMovie.width() * scale) / 2f,
				getPaddingTop() + (contentHeight - mMovie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		if (mPlaying) {
			invalidate();
		}
	}
}

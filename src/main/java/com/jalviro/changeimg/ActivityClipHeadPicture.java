/*
 * Lets the user position a picture under a fixed square frame and returns the framed part. The
 * picture is decoded once in onCreate, and a layout listener fits it to the frame as soon as the
 * view has a size; matrixReady holds back touch handling and clipping until then. Each touch move
 * rebuilds the matrix from savedMatrix plus the drag offset or pinch ratio, and keepCovering
 * corrects the result so the frame never shows empty space. frameRect is the one geometry rule
 * shared by initMatrix, keepCovering, clip and the overlay, so the drawn frame matches the clip
 * area only while the overlay and srcPic have the same size.
 */
package com.jalviro.changeimg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalviro.bby.ActivityPersonalInfo;
import com.jalviro.bby.R;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪头像：显示 "selectPicture" 指定的图片和一个固定的正方形取景框，图片可拖动、双指缩放。
 * 确定后把框内的部分以 PNG 字节数组放在 "bitmap" 里交给 ActivityPersonalInfo。
 */
public class ActivityClipHeadPicture extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/** 裁剪结果的最大边长（像素）。 */
	private static final int OUTPUT_SIZE = 300;

	/**
	 * Touch modes: NONE between gestures, DRAG for one finger, ZOOM once a second finger lands far
	 * enough from the first.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private ImageView srcPic;
	private Bitmap bitmap;
	/**
	 * False until the image view has a measured size; before that, touches are swallowed and clip
	 * does nothing.
	 */
	private boolean matrixReady = false;

	private final Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at the start of each gesture; every move rebuilds matrix from it, so offsets
	 * don't accumulate.
	 */
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist;
	private int mode = NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clip_headimg);

		findViewById(R.id.clip_headimg_back_btn).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);

		srcPic = (ImageView) findViewById(R.id.src_pic);
		// 取景框盖在图片上面，它不处理触摸，拖动和缩放由 srcPic 接收
		((ViewGroup) srcPic.getParent()).addView(new ClipFrameView(this),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		String path = getIntent().getStringExtra("selectPicture");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (path != null) {
			bitmap = CommonUtils.decodeFile(path, Math.min(dm.widthPixels, dm.heightPixels));
		}
		// A missing path or a failed decode both leave bitmap null and close the screen.
		if (bitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		srcPic.setScaleType(ImageView.ScaleType.MATRIX);
		srcPic.setImageBitmap(bitmap);
		srcPic.setOnTouchListener(this);
		srcPic.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener stays registered, but matrixReady lets initMatrix run only
						// on the first layout with a real size, so later layouts don't undo the
						// user's positioning.
						if (!matrixReady && srcPic.getWidth() > 0 && srcPic.getHeight() > 0) {
							matrixReady = true;
							initMatrix();
						}
					}
				});
	}

	/**
	 * 取景框：宽 w 高 h 的区域正中、边长为短边 80% 的正方形。
	 */
	private static RectF frameRect(int w, int h) {
		// E.g. a 1000x1600 view gives side 800 at left 100, top 400.
		float side = Math.min(w, h) * 0.8f;
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		return new RectF(left, top, left + side, top + side);
	}

	/**
	 * 图片缩放到刚好盖满取景框并居中。
	 */
	private void initMatrix() {
		int w = srcPic.getWidth();
		int h = srcPic.getHeight();
		RectF frame = frameRect(w, h);
		// max makes the shorter image side fill the frame: an 800x600 bitmap under an 800 px frame
		// scales by 4/3 to about 1067x800.
		float scale = Math.max(frame.width() / bitmap.getWidth(),
				frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2,
				(h - bitmap.getHeight() * scale) / 2);
		srcPic.setImageMatrix(matrix);
	}

	/**
	 * 调整 matrix，使图片始终盖满取景框：不够大时放大，露出空白时平移回来。
	 */
	private void keepCovering() {
		RectF frame = frameRect(srcPic.getWidth(), srcPic.getHeight());
		RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(img);
		// Runs first, so the translation below is measured on the image at its final size.
		if (img.width() < frame.width() || img.height() < frame.height()) {
			// Scales about the frame centre by the factor that restores both sides; e.g. an image
			// 600 wide under an 800 frame grows by 4/3.
			float s = Math.max(frame.width() / img.width(), frame.height() / img.height());
			matrix.postScale(s, s, frame.centerX(), frame.centerY());
			img.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(img);
		}
		float dx = 0;
		float dy = 0;
		// Once the image is at least frame-sized, only one side per axis can show a gap, so
		// checking left before right is enough.
		if (img.left > frame.left) {
			dx = frame.left - img.left;
		} else if (img.right < frame.right) {
			dx = frame.right - img.right;
		}
		if (img.top > frame.top) {
			dy = frame.top - img.top;
		} else if (img.bottom < frame.bottom) {
			dy = frame.bottom - img.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!matrixReady) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch with the fingers closer than 10 px is ignored, which also keeps the later
			// divisor oldDist away from zero.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Ratio against the spacing at pinch start, applied to savedMatrix about the
					// first midpoint; e.g. 100 px growing to 150 px zooms 1.5x.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			// Applied after every move, so the matrix shown never leaves the frame uncovered, even
			// mid-gesture.
			keepCovering();
			srcPic.setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting any finger ends the gesture; a remaining finger then does nothing until a
			// new ACTION_DOWN.
			mode = NONE;
			break;
		}
		return true;
	}

	/** 前两个触点间的距离。 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_headimg_back_btn:
			finish();
			break;
		case R.id.sure:
			clip();
			break;
		}
	}

	/**
	 * 把取景框内看到的部分画成边长不超过 OUTPUT_SIZE 的正方形，压缩成 PNG 后启动
	 * ActivityPersonalInfo。CLEAR_TOP 会关闭栈中原有的 ActivityPersonalInfo 并用本 Intent
	 * 新建一个，它在 onCreate 中读取 "bitmap" 保存并上传。
	 */
	private void clip() {
		if (!matrixReady) {
			return;
		}
		RectF frame = frameRect(srcPic.getWidth(), srcPic.getHeight());
		// E.g. an 800 px frame gives a 300 px output, while a 200 px frame keeps 200, so small
		// frames are not upscaled.
		int size = Math.min(Math.round(frame.width()), OUTPUT_SIZE);
		if (size <= 0) {
			return;
		}
		Bitmap clipped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipped);
		// The transforms apply last to first on the drawn bitmap: matrix places it as on screen,
		// the translation moves the frame corner to the origin, and the scale shrinks the frame to
		// size, e.g. 300/800 = 0.375.
		float scale = size / frame.width();
		canvas.scale(scale, scale);
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(matrix);
		canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		clipped.compress(Bitmap.CompressFormat.PNG, 100, bos);
		// The PNG bytes are already in bos, so the clipped bitmap can be freed.
		clipped.recycle();

		Intent intent = new Intent(this, ActivityPersonalInfo.class);
		intent.putExtra("bitmap", bos.toByteArray());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 画取景框：框外半透明变暗，框边白线。
	 */
	private static class ClipFrameView extends View {

		private final Paint shade = new Paint();
		private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

		ClipFrameView(Context context) {
			super(context);
			// The 0x99 alpha darkens the area outside the frame while keeping it visible.
			shade.setColor(0x99000000);
			border.setColor(0xFFFFFFFF);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			RectF frame = frameRect(w, h);
			// Four rectangles around the frame: full-width bands above and below, then side strips
			// between them, so no area is shaded twice.
			canvas.drawRect(0, 0, w, frame.top, shade);
			canvas.drawRect(0, frame.bottom, w, h, shade);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, shade);
			canvas.drawRect(frame, border);
		}
	}
}

/*
 * Draws the current drawable clipped to a circle, optionally ringed by up to two border circles.
 * onDraw first renders the drawable into an offscreen bitmap the size of the view, centre-cropping
 * drawables that have an intrinsic size and stretching those that don't over the padded content
 * area. It then paints a circle filled with that bitmap through a BitmapShader and strokes the
 * rings on top. The border attributes are read once in the attribute constructors; a colour of 0
 * turns that ring off, and a thickness of 0 turns both off.
 */
package com.jalviro.bby;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView，可在外圈画一或两道边框(border_outside_color在外，border_inside_color在内，
 * 宽度均为border_thickness)。图片按居中裁剪铺满圆形区域。
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int contentWidth = width - left - getPaddingRight();
		int contentHeight = height - top - getPaddingBottom();
		if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}

		// 先把图片(位图或颜色、形状)画到与控件同大的位图上，无固有尺寸的铺满，有的居中裁剪
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		Rect oldBounds = drawable.copyBounds();
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			drawable.setBounds(left, top, left + contentWidth, top + contentHeight);
		} else {
			// max gives centre-crop: a 200x100 image in a 100x100 area keeps scale 1.0 and starts
			// at left-50, so its middle shows.
			float scale = Math.max((float) contentWidth / dw, (float) contentHeight / dh);
			int sw = (int) (dw * scale + 0.5f);
			int sh = (int) (dh * scale + 0.5f);
			int sl = left + (contentWidth - sw) / 2;
			int st = top + (contentHeight - sh) / 2;
			drawable.setBounds(sl, st, sl + sw, st + sh);
		}
		// Clipping to the content area keeps the cropped overflow out of the padding.
		bitmapCanvas.clipRect(left, top, left + contentWidth, top + contentHeight);
		drawable.draw(bitmapCanvas);
		drawable.setBounds(oldBounds);

		float cx = left + contentWidth / 2f;
		float cy = top + contentHeight / 2f;
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		// Counts the rings to be drawn, so the image circle shrinks by one thickness per ring.
		int borders = 0;
		if (mBorderThickness > 0) {
			if (mBorderOutsideColor != 0) {
				borders++;
			}
			if (mBorderInsideColor != 0) {
				borders++;
			}
		}

		Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imagePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader maps bitmap pixels to the same view coordinates, so the circle shows the
		// matching part of the offscreen render without extra transforms.
		canvas.drawCircle(cx, cy, radius - borders * mBorderThickness, imagePaint);

		// 边框由外向内画
		if (borders > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderThickness);
			// A stroke is centred on its path, so the outer ring's centre line sits half a
			// thickness inside the radius; e.g. radius 50 and thickness 4 put the outer ring at
			// 48, the inner at 44, and leave the image circle a radius of 42.
			float ringRadius = radius - mBorderThickness / 2f;
			if (mBorderOutsideColor != 0) {
				mBorderPaint.setColor(mBorderOutsideColor);
				canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
				ringRadius -= mBorderThickness;
			}
			if (mBorderInsideColor != 0) {
				mBorderPaint.setColor(mBorderInsideColor);
				canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
			}
		}
	}
}

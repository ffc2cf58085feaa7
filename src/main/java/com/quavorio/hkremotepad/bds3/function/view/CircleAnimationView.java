/*
 * Custom view that draws one bitmap, loaded from a drawable resource and scaled, rotated about a
 * settable center point. The constructor decodes the image and scales it once to newWidth x
 * newHeight. setNewBitmapSize only changes that target, which takes effect on the next
 * updateBitmapSize call. onDraw draws only while the public isVisibility flag is true, and none of
 * the setters requests a redraw itself.
 */
package com.quavorio.hkremotepad.bds3.function.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.quavorio.hkremotepad.R;

import java.io.IOException;
import java.io.InputStream;

public class CircleAnimationView extends View {
	private Paint mPaint = new Paint();
	private int cx = 181; // 圆的中心x坐标
	private int cy = 181; // 圆的中心y坐标
	private float rotationAngleValue = 90;// 旋转角度

	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); // 抗锯齿和位图过滤

	private Context mContext;
	private Bitmap mBitmap;
	private int mBitmapWidth;

	private int mBitmapHeight;

	private int newWidth = 350;

	private int newHeight = 350;

	/**
	 * Checked on every onDraw and false by default, so nothing is drawn until a caller sets it.
	 */
	public boolean isVisibility = false;

	public CircleAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		InputStream is = context.getResources().openRawResource(
				R.drawable.bds3_press_circle_bottom);
		mBitmap = BitmapFactory.decodeStream(is); // 读取图片
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		updateBitmapSize();
	}

	public void bitmapRecycle() {
		if (!mBitmap.isRecycled()) {
			mBitmap.recycle();
			System.gc();
		}
	}

	/**
	 * update bitmap size
	 */
	public void updateBitmapSize() {
		// Scales from the current bitmap and its stored size, so the result is newWidth x
		// newHeight whatever size it had before.
		mBitmap = revisionImageSize(mBitmap, mBitmapWidth, mBitmapHeight);
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
	}

	/**
	 * Scales the bitmap to newWidth x newHeight.
	 * @param bitmapOrg source bitmap
	 * @param width source width
	 * @param height source height
	 * @return the scaled bitmap
	 */
	private Bitmap revisionImageSize(Bitmap bitmapOrg, int width, int height) {
		// Separate x and y factors mean the aspect ratio is not kept; for example, a 700x500
		// source with the default 350x350 target gives factors of 0.5 and 0.7.
		float scaleWidth = ((float) newWidth / width);
		float scaleHeight = ((float) newHeight / height);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		matrix.postRotate(0);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * set rotation angle in degrees
	 * @param rotationAngleValue
	 */
	public void setAngleValue(float rotationAngleValue) {
		this.rotationAngleValue = rotationAngleValue;
	}

	public void setCenterXY(int centerX, int centerY) {
		this.cx = centerX;
		this.cy = centerY;
	}

	public void setNewBitmapSize(int width, int height) {
		this.newWidth = width;
		this.newHeight = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isVisibility) {
			mPaint.setColor(Color.WHITE);
			mPaint.setAntiAlias(true);
			drawPictures(canvas, 0);
		}
	}

	private void drawPictures(Canvas canvas, int idDelta) {
		canvas.setDrawFilter(pfd);
		// 设置圆心为原点
		canvas.translate(cx, cy);
		canvas.save();
		canvas.rotate(rotationAngleValue);
		// Drawing at minus half the size after the translate and rotate puts the bitmap's center
		// on (cx, cy) and turns it about that point; a 350x350 bitmap starts at (-175, -175).
		canvas.drawBitmap(mBitmap, -mBitmapWidth / 2, -mBitmapHeight / 2,
				mPaint); // 画背景图
		canvas.save();
		canvas.restore();
	}
}

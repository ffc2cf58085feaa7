/*
 * Feeds a gallery a row of images that never seems to end, each drawn above a faded mirror of its
 * lower half. createReflectedImages decodes and renders every bitmap once into mImages. getView
 * then only picks one by position modulo the array length, so createReflectedImages must run first
 * or the items show no image.
 */
package com.quavorio.hkremotepad.bds3.function.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Endless gallery items: item n shows image n modulo the number of images.
 */
public class LimitlessImageAdapter extends BaseAdapter {

	private Context mContext;
	private Integer[] mImageIds;
	private Bitmap[] mImages;

	public LimitlessImageAdapter(Context context, Integer[] imageIds) {
		this.mContext = context;
		this.mImageIds = imageIds;
		this.mImages = new Bitmap[imageIds.length];
	}

	/**
	 * Draws each image with its reflection under it, fading out downwards. Call it before the
	 * gallery shows the items.
	 */
	public void createReflectedImages() {
		for (int i = 0; i < mImageIds.length; i++) {
			Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[i]);
			int width = original.getWidth();
			int height = original.getHeight();
			Matrix flip = new Matrix();
			flip.preScale(1, -1);
			// The reflection is the lower half flipped upside down: for a 100x80 image, rows 40 to
			// 79 are turned over into a 100x40 bitmap.
			Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2,
					flip, false);
			// Tall enough for the original plus the half-height reflection, 80 + 40 = 120 rows in
			// that example.
			Bitmap withReflection = Bitmap.createBitmap(width, height + height / 2,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(withReflection);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height, null);
			Paint fade = new Paint();
			// DST_IN keeps what is already drawn, scaled by the gradient's alpha. The reflection
			// therefore starts at 0x70 alpha (about 44%) just under the image and fades to fully
			// transparent at the bottom edge.
			fade.setShader(new LinearGradient(0, height, 0, withReflection.getHeight(),
					0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, withReflection.getHeight(), fade);
			mImages[i] = withReflection;
		}
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE items let the gallery scroll as if endless, and getItem and getItemId
		// simply echo the position.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(mContext);
		// A recycled view is reused only when it is an ImageView. With three images, position 7
		// shows image 1.
		imageView.setImageBitmap(mImages[position % mImages.length]);
		return imageView;
	}
}

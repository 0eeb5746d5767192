package com.veldatra.bottle.widget.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Crops a bitmap shown in a {@link CropImageView}. {@link #crop(Bitmap)} places a crop frame over
 * the picture for the user to move and size; {@link #cropAndSave(Bitmap)} cuts the framed part
 * out, sized for saving; {@link #cropCancel()} drops the frame and leaves the screen.
 * <p>
 * With keepAspect the frame keeps the proportion outputX : outputY and the result is exactly
 * outputX x outputY pixels; without it the frame is free and the result is scaled down, if
 * needed, to fit within outputX x outputY.
 */
public class CropImage {

	private final Context mContext;
	private final CropImageView mImageView;
	private final boolean mKeepAspect;
	private final int mOutputX;
	private final int mOutputY;

	public CropImage(Context context, CropImageView imageView, boolean keepAspect, int outputX, int outputY) {
		mContext = context;
		mImageView = imageView;
		mKeepAspect = keepAspect;
		mOutputX = outputX;
		mOutputY = outputY;
	}

	/** Places the crop frame over the picture: centred, four fifths of its shorter side. */
	public void crop(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float aspect = mOutputX > 0 && mOutputY > 0 ? (float) mOutputX / mOutputY : 1f;
		float cropWidth = Math.min(width, height) * 4 / 5f;
		float cropHeight = cropWidth;
		if (mKeepAspect) {
			cropHeight = cropWidth / aspect;
			if (cropHeight > height * 4 / 5f) {
				cropHeight = height * 4 / 5f;
				cropWidth = cropHeight * aspect;
			}
			if (cropWidth > width * 4 / 5f) {
				cropWidth = width * 4 / 5f;
				cropHeight = cropWidth / aspect;
			}
		}
		float left = (width - cropWidth) / 2f;
		float top = (height - cropHeight) / 2f;
		mImageView.setCropRect(new RectF(left, top, left + cropWidth, top + cropHeight), mKeepAspect, aspect);
	}

	/** The framed part of the bitmap, sized for saving; null without a bitmap or a frame. */
	public Bitmap cropAndSave(Bitmap bitmap) {
		RectF rect = mImageView.getCropRect();
		if (bitmap == null || rect == null) {
			return null;
		}
		int left = Math.max(0, Math.round(rect.left));
		int top = Math.max(0, Math.round(rect.top));
		int right = Math.min(bitmap.getWidth(), Math.round(rect.right));
		int bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom));
		if (right <= left || bottom <= top) {
			return null;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
		if (mOutputX <= 0 || mOutputY <= 0) {
			return cropped;
		}
		int outWidth;
		int outHeight;
		if (mKeepAspect) {
			outWidth = mOutputX;
			outHeight = mOutputY;
		} else {
			float scale = Math.min(1f, Math.min((float) mOutputX / cropped.getWidth(),
					(float) mOutputY / cropped.getHeight()));
			outWidth = Math.max(1, Math.round(cropped.getWidth() * scale));
			outHeight = Math.max(1, Math.round(cropped.getHeight() * scale));
		}
		if (outWidth == cropped.getWidth() && outHeight == cropped.getHeight()) {
			return cropped;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
		if (scaled != cropped && cropped != bitmap) {
			cropped.recycle();
		}
		return scaled;
	}

	/** Drops the crop frame and closes the crop screen. */
	public void cropCancel() {
		mImageView.clearCropRect();
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}
}

package com.veldatra.bottle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap zoomed and panned after a {@link ZoomState} it observes (without one it shows the
 * whole bitmap fitted in the view). While loading it can darken the picture (the "porter-duff
 * mode") and draw the download progress over it.
 */
public class ImageZoomView extends View implements Observer {

	private Bitmap mBitmap;
	private ZoomState mState;

	/** Scale at which the whole bitmap fits the view (zoom 1). */
	private float mFitScale;

	private boolean mLoading;
	private boolean mPorterDuffMode;
	private float mProgress;

	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mDarkPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mSrc = new Rect();
	private final RectF mDst = new RectF();
	private final RectF mArcRect = new RectF();

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDarkPaint.setColorFilter(new PorterDuffColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP));
		float density = getResources().getDisplayMetrics().density;
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(4 * density);
		mArcPaint.setColor(Color.WHITE);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * density);
	}

	/** Takes the bitmap to show; {@link #invalidateImage()} fits it to the view. */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** Takes the bitmap to show and fits it to the view. */
	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
		invalidateImage();
	}

	/** Fits the current bitmap to the view again and redraws. */
	public void invalidateImage() {
		computeFitScale();
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	/** While loading the progress is drawn over the picture. */
	public void setLoading(boolean loading) {
		mLoading = loading;
		invalidate();
	}

	/** Darkens the picture (under the progress) while set. */
	public void setPorterDuffMode(boolean mode) {
		mPorterDuffMode = mode;
		invalidate();
	}

	/** Download progress, 0..1 (a negative value: size unknown). */
	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	/** Width of the bitmap on screen at zoom 1. */
	float getFittedWidth() {
		return mBitmap == null ? getWidth() : mBitmap.getWidth() * mFitScale;
	}

	/** Height of the bitmap on screen at zoom 1. */
	float getFittedHeight() {
		return mBitmap == null ? getHeight() : mBitmap.getHeight() * mFitScale;
	}

	private void computeFitScale() {
		if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0 || getWidth() == 0
				|| getHeight() == 0) {
			mFitScale = 0;
			return;
		}
		mFitScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		computeFitScale();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null && !mBitmap.isRecycled() && mFitScale > 0) {
			drawBitmap(canvas);
		}
		if (mLoading) {
			drawProgress(canvas);
		}
	}

	private void drawBitmap(Canvas canvas) {
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		float zoom = mState != null ? mState.getZoom() : 1f;
		float panX = mState != null ? mState.getPanX() : 0.5f;
		float panY = mState != null ? mState.getPanY() : 0.5f;
		float scale = mFitScale * zoom;
		float viewW = getWidth();
		float viewH = getHeight();

		// the part of the bitmap that covers the view, the pan point at the centre
		float left = panX * bw - viewW / (2 * scale);
		float top = panY * bh - viewH / (2 * scale);
		float right = left + viewW / scale;
		float bottom = top + viewH / scale;

		mDst.set(0, 0, viewW, viewH);
		// cut the part to the bitmap; the view keeps empty margins instead
		if (left < 0) {
			mDst.left = -left * scale;
			left = 0;
		}
		if (top < 0) {
			mDst.top = -top * scale;
			top = 0;
		}
		if (right > bw) {
			mDst.right = viewW - (right - bw) * scale;
			right = bw;
		}
		if (bottom > bh) {
			mDst.bottom = viewH - (bottom - bh) * scale;
			bottom = bh;
		}
		if (right <= left || bottom <= top) {
			return;
		}
		mSrc.set((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
		canvas.drawBitmap(mBitmap, mSrc, mDst, mPorterDuffMode ? mDarkPaint : mBitmapPaint);
	}

	private void drawProgress(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 8f;
		if (mProgress >= 0) {
			float progress = Math.min(1f, mProgress);
			mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
			canvas.drawArc(mArcRect, -90, 360 * progress, false, mArcPaint);
			canvas.drawText((int) (progress * 100) + "%", cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2,
					mTextPaint);
		}
	}
}

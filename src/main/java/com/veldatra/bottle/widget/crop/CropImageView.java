package com.veldatra.bottle.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted in the view and, once {@link CropImage} has placed one, a crop frame over
 * it: outside the frame the picture is dimmed. The frame is moved by dragging inside it and sized
 * by dragging its edges or corners; it stays within the bitmap and, if asked, keeps its aspect.
 * The frame is kept in bitmap pixels.
 */
public class CropImageView extends ImageView {

	private static final int EDGE_LEFT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_RIGHT = 4;
	private static final int EDGE_BOTTOM = 8;
	private static final int MOVE = 16;

	private Bitmap mBitmap;
	private final Matrix mBaseMatrix = new Matrix();
	private boolean mBaseDirty;

	/** The crop frame in bitmap pixels, or null when none is placed. */
	private RectF mCropRect;
	private boolean mKeepAspect;
	private float mAspect = 1f;

	private int mMotion;
	private float mLastX;
	private float mLastY;

	private final float mHandleSlop;
	private final float mMinSize;

	private final Paint mDimPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mViewRect = new RectF();
	private final float[] mValues = new float[9];

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mHandleSlop = 24 * density;
		mMinSize = 32 * density;
		initPaints(density);
	}

	private void initPaints(float density) {
		mDimPaint.setColor(0x99000000);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * density);
		mFramePaint.setColor(Color.WHITE);
		mHandlePaint.setColor(Color.WHITE);
	}

	/**
	 * Shows the bitmap fitted and centred in the view. With resetCrop the crop frame of an earlier
	 * picture is dropped.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetCrop) {
		mBitmap = bitmap;
		setScaleType(ScaleType.MATRIX);
		super.setImageBitmap(bitmap);
		if (resetCrop) {
			mCropRect = null;
		}
		mBaseDirty = true;
		fitBase();
		invalidate();
	}

	/** Computes the fit-centre matrix once the view has a size. */
	private void fitBase() {
		if (!mBaseDirty || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mBaseMatrix.reset();
		if (mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
			float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
			float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
			float scale = Math.min(viewW / mBitmap.getWidth(), viewH / mBitmap.getHeight());
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewW - mBitmap.getWidth() * scale) / 2f,
					(viewH - mBitmap.getHeight() * scale) / 2f);
		}
		setImageMatrix(mBaseMatrix);
		mBaseDirty = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mBaseDirty = true;
		}
		fitBase();
	}

	/** Places the crop frame (bitmap pixels); keepAspect holds width / height at aspect. */
	void setCropRect(RectF rect, boolean keepAspect, float aspect) {
		mCropRect = new RectF(rect);
		mKeepAspect = keepAspect;
		mAspect = aspect;
		invalidate();
	}

	/** The crop frame in bitmap pixels, or null. */
	RectF getCropRect() {
		return mCropRect == null ? null : new RectF(mCropRect);
	}

	void clearCropRect() {
		mCropRect = null;
		invalidate();
	}

	private float scale() {
		mBaseMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** The crop frame in view coordinates. */
	private RectF frameInView() {
		mViewRect.set(mCropRect);
		mBaseMatrix.mapRect(mViewRect);
		mViewRect.offset(getPaddingLeft(), getPaddingTop());
		return mViewRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect == null || mBitmap == null) {
			return;
		}
		RectF frame = frameInView();
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, frame.top, mDimPaint);
		canvas.drawRect(0, frame.bottom, w, h, mDimPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mDimPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, mDimPaint);
		canvas.drawRect(frame, mFramePaint);
		float r = mHandleSlop / 4;
		canvas.drawCircle(frame.left, frame.top, r, mHandlePaint);
		canvas.drawCircle(frame.right, frame.top, r, mHandlePaint);
		canvas.drawCircle(frame.left, frame.bottom, r, mHandlePaint);
		canvas.drawCircle(frame.right, frame.bottom, r, mHandlePaint);
	}

	/** Which edges (or the inside) a touch at x, y takes hold of. */
	private int hit(float x, float y) {
		RectF frame = frameInView();
		boolean inX = x >= frame.left - mHandleSlop && x <= frame.right + mHandleSlop;
		boolean inY = y >= frame.top - mHandleSlop && y <= frame.bottom + mHandleSlop;
		if (!inX || !inY) {
			return 0;
		}
		int edges = 0;
		if (Math.abs(x - frame.left) < mHandleSlop) {
			edges |= EDGE_LEFT;
		} else if (Math.abs(x - frame.right) < mHandleSlop) {
			edges |= EDGE_RIGHT;
		}
		if (Math.abs(y - frame.top) < mHandleSlop) {
			edges |= EDGE_TOP;
		} else if (Math.abs(y - frame.bottom) < mHandleSlop) {
			edges |= EDGE_BOTTOM;
		}
		if (edges == 0 && frame.contains(x, y)) {
			return MOVE;
		}
		return edges;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCropRect == null || mBitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotion = hit(event.getX(), event.getY());
			mLastX = event.getX();
			mLastY = event.getY();
			return mMotion != 0;
		case MotionEvent.ACTION_MOVE:
			if (mMotion != 0) {
				float scale = scale();
				if (scale > 0) {
					float dx = (event.getX() - mLastX) / scale;
					float dy = (event.getY() - mLastY) / scale;
					if (mMotion == MOVE) {
						moveBy(dx, dy);
					} else {
						growBy(dx, dy);
					}
				}
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotion = 0;
			return true;
		}
		return true;
	}

	/** Moves the frame, kept within the bitmap. */
	private void moveBy(float dx, float dy) {
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		dx = Math.max(-mCropRect.left, Math.min(bw - mCropRect.right, dx));
		dy = Math.max(-mCropRect.top, Math.min(bh - mCropRect.bottom, dy));
		mCropRect.offset(dx, dy);
	}

	/** Moves the held edges; a frame that would leave the bitmap or get too small is kept as it was. */
	private void growBy(float dx, float dy) {
		RectF r = new RectF(mCropRect);
		if ((mMotion & EDGE_LEFT) != 0) {
			r.left += dx;
		}
		if ((mMotion & EDGE_RIGHT) != 0) {
			r.right += dx;
		}
		if ((mMotion & EDGE_TOP) != 0) {
			r.top += dy;
		}
		if ((mMotion & EDGE_BOTTOM) != 0) {
			r.bottom += dy;
		}
		if (mKeepAspect && mAspect > 0) {
			boolean byWidth = (mMotion & (EDGE_LEFT | EDGE_RIGHT)) != 0;
			float w = byWidth ? r.width() : r.height() * mAspect;
			float h = w / mAspect;
			if ((mMotion & EDGE_LEFT) != 0) {
				r.left = r.right - w;
			} else if ((mMotion & EDGE_RIGHT) != 0) {
				r.right = r.left + w;
			} else {
				float cx = r.centerX();
				r.left = cx - w / 2;
				r.right = cx + w / 2;
			}
			if ((mMotion & EDGE_TOP) != 0) {
				r.top = r.bottom - h;
			} else if ((mMotion & EDGE_BOTTOM) != 0) {
				r.bottom = r.top + h;
			} else {
				float cy = r.centerY();
				r.top = cy - h / 2;
				r.bottom = cy + h / 2;
			}
		}
		// never below the minimum size nor so that the frame as placed could not be kept
		float min = Math.min(mMinSize / scale(), Math.min(mCropRect.width(), mCropRect.height()));
		if (r.left < 0 || r.top < 0 || r.right > mBitmap.getWidth() || r.bottom > mBitmap.getHeight()
				|| r.width() < min || r.height() < min) {
			return;
		}
		mCropRect.set(r);
	}
}

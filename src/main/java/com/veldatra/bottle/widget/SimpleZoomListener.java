package com.veldatra.bottle.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for an {@link ImageZoomView}: one finger pans the picture, two fingers pinch to
 * zoom. It changes the {@link ZoomState} and notifies its observers.
 */
public class SimpleZoomListener implements View.OnTouchListener {

	private ZoomState mState;

	private float mLastX;
	private float mLastY;
	private float mStartDistance;
	private float mStartZoom;
	private boolean mPinching;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mState == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPinching = false;
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mStartDistance = distance(event);
				mStartZoom = mState.getZoom();
				mPinching = mStartDistance > 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() - 1 < 2) {
				mPinching = false;
				// go on panning with the finger that stays
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(remaining);
				mLastY = event.getY(remaining);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPinching && event.getPointerCount() >= 2) {
				float distance = distance(event);
				if (distance > 0) {
					mState.setZoom(mStartZoom * distance / mStartDistance);
					mState.notifyObservers();
				}
			} else if (!mPinching) {
				float x = event.getX();
				float y = event.getY();
				pan(v, x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Moves the picture with the finger by dx, dy pixels. */
	private void pan(View v, float dx, float dy) {
		float width = v.getWidth();
		float height = v.getHeight();
		if (v instanceof ImageZoomView) {
			width = ((ImageZoomView) v).getFittedWidth();
			height = ((ImageZoomView) v).getFittedHeight();
		}
		float zoom = mState.getZoom();
		if (width > 0) {
			mState.setPanX(mState.getPanX() - dx / (width * zoom));
		}
		if (height > 0) {
			mState.setPanY(mState.getPanY() - dy / (height * zoom));
		}
		mState.notifyObservers();
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}

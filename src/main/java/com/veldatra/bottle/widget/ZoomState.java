package com.veldatra.bottle.widget;

import java.util.Observable;

/**
 * Zoom and pan of an {@link ImageZoomView}, which observes it. Zoom 1 fits the whole image in the
 * view; pan is the point of the image (0..1 of its width and height) shown at the view's centre.
 * Setters mark the state changed; {@link #notifyObservers()} then redraws the view.
 */
public class ZoomState extends Observable {

	static final float MIN_ZOOM = 0.25f;
	static final float MAX_ZOOM = 8f;

	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getZoom() {
		return mZoom;
	}

	/** Sets the zoom, kept within {@link #MIN_ZOOM} and {@link #MAX_ZOOM}. */
	public void setZoom(float zoom) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	float getPanX() {
		return mPanX;
	}

	float getPanY() {
		return mPanY;
	}

	/** Sets the horizontal pan, kept within the image (0..1). */
	public void setPanX(float panX) {
		panX = Math.max(0f, Math.min(1f, panX));
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	/** Sets the vertical pan, kept within the image (0..1). */
	public void setPanY(float panY) {
		panY = Math.max(0f, Math.min(1f, panY));
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}
}

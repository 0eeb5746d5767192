// Stand-in for android-satellite-menu (android.view.ext.SatelliteMenu), a library not served by Maven Central.
// Small working replacement, views built in code: a main button in the bottom-left corner; a tap on it opens or
// closes the items, which are laid out on an arc around it (radius setSatelliteDistance, in pixels; the arc runs
// from straight up towards the right over setTotalSpacingDegree degrees). A tap on an open item calls
// eventOccured(itemId) and, with setCloseItemsOnClick(true), closes the items. Child 0 is the main button, the
// items follow in the order given. It takes no attributes from a layout.
package android.view.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SatelliteMenu extends FrameLayout {

	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	private final ImageView mainButton;
	private final List<ImageView> itemViews = new ArrayList<ImageView>();
	private int satelliteDistance = 200;
	private float totalSpacingDegree = 90F;
	private boolean closeItemsOnClick = false;
	private boolean expanded = false;
	private SateliteClickedListener itemClickedListener;

	public SatelliteMenu(Context context) {
		this(context, null);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainButton = new ImageView(context);
		mainButton.setImageResource(android.R.drawable.ic_input_add);
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for (SatelliteMenuItem item : items) {
			final int id = item.id;
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.imgResourceId);
			view.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(id);
				}
			});
			itemViews.add(view);
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setSatelliteDistance(int distance) {
		satelliteDistance = distance;
		requestLayout();
	}

	public void setTotalSpacingDegree(float degree) {
		totalSpacingDegree = degree;
		requestLayout();
	}

	public void setCloseItemsOnClick(boolean close) {
		closeItemsOnClick = close;
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		itemClickedListener = listener;
	}

	private void setExpanded(boolean expand) {
		expanded = expand;
		for (ImageView view : itemViews) {
			view.setVisibility(expand ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** Items act only while they are shown. */
	private void onItemClicked(int id) {
		if (!expanded) {
			return;
		}
		if (itemClickedListener != null) {
			itemClickedListener.eventOccured(id);
		}
		if (closeItemsOnClick) {
			setExpanded(false);
		}
	}

	/** Angle of an item in degrees, 0 being straight up from the main button, growing towards the right. */
	private double itemAngle(int index) {
		int count = itemViews.size();
		return count > 1 ? Math.toRadians(totalSpacingDegree * index / (count - 1)) : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mainButton.measure(unspecified, unspecified);
		float centreX = mainButton.getMeasuredWidth() / 2F;
		float centreY = mainButton.getMeasuredHeight() / 2F;
		float width = mainButton.getMeasuredWidth();
		float height = mainButton.getMeasuredHeight();
		for (int i = 0; i < itemViews.size(); i++) {
			ImageView view = itemViews.get(i);
			view.measure(unspecified, unspecified);
			double angle = itemAngle(i);
			width = Math.max(width, centreX + (float) (satelliteDistance * Math.sin(angle)) + view.getMeasuredWidth() / 2F);
			height = Math.max(height, centreY + (float) (satelliteDistance * Math.cos(angle)) + view.getMeasuredHeight() / 2F);
		}
		int needWidth = (int) Math.ceil(width) + getPaddingLeft() + getPaddingRight();
		int needHeight = (int) Math.ceil(height) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(needWidth, widthMeasureSpec), resolveSize(needHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int mainLeft = getPaddingLeft();
		int mainBottom = bottom - top - getPaddingBottom();
		int mainWidth = mainButton.getMeasuredWidth();
		int mainHeight = mainButton.getMeasuredHeight();
		mainButton.layout(mainLeft, mainBottom - mainHeight, mainLeft + mainWidth, mainBottom);
		float centreX = mainLeft + mainWidth / 2F;
		float centreY = mainBottom - mainHeight / 2F;
		for (int i = 0; i < itemViews.size(); i++) {
			ImageView view = itemViews.get(i);
			double angle = itemAngle(i);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			int itemLeft = Math.round(centreX + (float) (satelliteDistance * Math.sin(angle)) - w / 2F);
			int itemTop = Math.round(centreY - (float) (satelliteDistance * Math.cos(angle)) - h / 2F);
			view.layout(itemLeft, itemTop, itemLeft + w, itemTop + h);
		}
	}
}

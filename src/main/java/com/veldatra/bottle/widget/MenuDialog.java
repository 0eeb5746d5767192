package com.veldatra.bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's menu and message dialog, built with {@link Builder}: a title, a message, a list of
 * items or a view of the caller's, and up to two buttons. Taps call the caller's listeners, which
 * dismiss the dialog themselves.
 */
public class MenuDialog extends Dialog {

	private static final int COLOR_TITLE = 0xFF2A8BD6;
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_DIVIDER = 0xFFDDDDDD;

	private MenuDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		if (window != null) {
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
	}

	/**
	 * Builds a {@link MenuDialog}. Setters return the builder; {@link #create()} makes the dialog.
	 */
	public static class Builder {

		private final Context mContext;
		private String mTitle;
		private String mMessage;
		private ListView mListView;
		private String[] mItems;
		private DialogInterface.OnClickListener mItemsListener;
		private LinearLayout mContentView;
		private String mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private String mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setTitle(int titleId) {
			mTitle = mContext.getString(titleId);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/** A list of texts; a tap calls the listener with the item's index. */
		public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			mListView = newListView();
			mListView.setAdapter(new TextAdapter(items));
			return this;
		}

		/** A list from the caller's adapter; the caller sets the item click listener on {@link #getmListView()}. */
		public Builder setItems(ListAdapter adapter) {
			mItems = null;
			mItemsListener = null;
			mListView = newListView();
			mListView.setAdapter(adapter);
			return this;
		}

		/** The list of the items set, or null before any. */
		public ListView getmListView() {
			return mListView;
		}

		/** A view of the caller's, shown below the title and message. */
		public Builder setContentView(LinearLayout view) {
			mContentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public MenuDialog create() {
			final MenuDialog dialog = new MenuDialog(mContext);

			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(dp(8));
			root.setBackgroundDrawable(background);

			if (mTitle != null) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextColor(COLOR_TITLE);
				title.setTextSize(18);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setPadding(dp(16), dp(14), dp(16), dp(14));
				root.addView(title, matchWrap());
				root.addView(divider(COLOR_TITLE), new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
			}

			if (mMessage != null) {
				TextView message = new TextView(mContext);
				message.setText(mMessage);
				message.setTextColor(COLOR_TEXT);
				message.setTextSize(16);
				message.setPadding(dp(16), dp(16), dp(16), dp(16));
				root.addView(message, matchWrap());
			}

			if (mListView != null) {
				if (mItems != null) {
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (mItemsListener != null) {
								mItemsListener.onClick(dialog, position);
							} else {
								dialog.dismiss();
							}
						}
					});
				}
				if (mListView.getParent() instanceof ViewGroup) {
					((ViewGroup) mListView.getParent()).removeView(mListView);
				}
				root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}

			if (mContentView != null) {
				if (mContentView.getParent() instanceof ViewGroup) {
					((ViewGroup) mContentView.getParent()).removeView(mContentView);
				}
				root.addView(mContentView, matchWrap());
			}

			if (mPositiveText != null || mNegativeText != null) {
				root.addView(divider(COLOR_DIVIDER), new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				LinearLayout buttons = new LinearLayout(mContext);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				buttons.setPadding(dp(8), dp(8), dp(8), dp(8));
				if (mPositiveText != null) {
					buttons.addView(button(dialog, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE),
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				}
				if (mNegativeText != null) {
					buttons.addView(button(dialog, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE),
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				}
				root.addView(buttons, matchWrap());
			}

			dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private ListView newListView() {
			ListView listView = new ListView(mContext);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDivider(new ColorDrawable(COLOR_DIVIDER));
			listView.setDividerHeight(1);
			return listView;
		}

		private Button button(final MenuDialog dialog, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}

		private View divider(int color) {
			View line = new View(mContext);
			line.setBackgroundColor(color);
			return line;
		}

		private LinearLayout.LayoutParams matchWrap() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		private int dp(float dp) {
			return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
		}

		/** Rows of the text items. */
		private class TextAdapter extends BaseAdapter {

			private final String[] mTexts;

			TextAdapter(String[] texts) {
				mTexts = texts;
			}

			@Override
			public int getCount() {
				return mTexts == null ? 0 : mTexts.length;
			}

			@Override
			public Object getItem(int position) {
				return mTexts[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) convertView;
				if (row == null) {
					row = new TextView(mContext);
					row.setTextColor(COLOR_TEXT);
					row.setTextSize(16);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.setMinHeight(dp(48));
					row.setPadding(dp(16), dp(8), dp(16), dp(8));
				}
				row.setText(mTexts[position]);
				return row;
			}
		}
	}
}

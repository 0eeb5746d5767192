/*
 * Shows a translucent input dialog for a poke message, with an emoji panel that can take the soft
 * keyboard's place. onCreate hides the EmojiconsFragment, feeds it image paths from
 * EmotionDirTable and wires the controls. show and hide swap between the panel and the keyboard,
 * and both work on the shared emotionFragment and user_poke_input. The Enter action and the send
 * button return the untrimmed text under "user_input" with RESULT_OK. Tapping the bottom layout, a
 * touch down on the activity or Back ends it with RESULT_CANCELED. Emoji clicks append a span from
 * FaceConversionUtil, and backspace can remove a whole bracketed code.
 */
package com.veldatra.bottle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.EmotionDirTable;
import com.veldatra.bottle.domain.EmotionTypes;
import com.veldatra.bottle.util.SmileyPickerUtility;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入戳一下内容的对话框
 */

public class EditPokeActivity extends BasicActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private EmojiconsFragment emotionFragment;
	private EditText user_poke_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Plain assignment rather than OR-ing replaces every flag the window had with
		// keep-screen-on alone.
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wl.alpha = 0.95f;
		window.setAttributes(wl);
		setContentView(R.layout.menu);
		emotionFragment = (EmojiconsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.emojicons);
		FragmentManager fm = getSupportFragmentManager();
		// The panel starts hidden, so the keyboard comes first; the expand button's isHidden check
		// relies on this starting state.
		fm.beginTransaction().hide(emotionFragment).commit();

		// 表情包初始化
		EmotionDirTable emotionDir = new EmotionDirTable();
		ArrayList<EmotionTypes> emotionLists = emotionDir.getAllEmotions();
		if (emotionLists != null && emotionLists.size() > 0) {
			List<String> paths = new ArrayList<String>();
			for (int i = 0; i < emotionLists.size(); i++) {
				EmotionTypes entry = emotionLists.get(i);
				StringBuffer emojStr = new StringBuffer();
				// Each entry becomes its path joined directly to its icon name, with no separator
				// added here.
				emojStr.append(entry.getEtpath() + entry.getEticon());
				paths.add(emojStr.toString());
			}
			// bindData runs only when at least one emotion set exists; otherwise the fragment gets
			// no paths.
			emotionFragment.bindData(imageLoader, paths);
		}

		LinearLayout notice_bottom_layout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		notice_bottom_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		final ImageView expand_emotion = (ImageView) findViewById(R.id.expand_emotion);
		expand_emotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hidden panel is opened and the icon switched; a shown panel is closed and the
				// keyboard brought back.
				if (emotionFragment.isHidden()) {
					expand_emotion
							.setImageResource(R.drawable.ic_emotion_unselected);
					show(EditPokeActivity.this, true);
				} else {
					expand_emotion.setImageResource(R.drawable.ic_emotion);
					hide(EditPokeActivity.this);
				}
			}
		});
		user_poke_input = (EditText) findViewById(R.id.user_poke_input);
		user_poke_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL is the action id for the Enter key when no IME action is set; returning
				// false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_NULL) {
					Intent successIntent = new Intent(EditPokeActivity.this,
							PokeActivity.class);
					successIntent.putExtra("user_input", user_poke_input
							.getText().toString());
					setResult(RESULT_OK, successIntent);
					finish();
				}
				return false;
			}
		});
		Button user_poke = (Button) findViewById(R.id.user_poke);
		user_poke.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent successIntent = new Intent(EditPokeActivity.this,
						PokeActivity.class);
				successIntent.putExtra("user_input", user_poke_input.getText()
						.toString());
				setResult(RESULT_OK, successIntent);
				finish();
			}
		});
		// 输入框默认自动弹出
		final Timer timer = new Timer();
		// Runs once after 100 ms, then cancels its Timer so that timer's thread ends.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) user_poke_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(user_poke_input, 0);
				timer.cancel();
			}
		}, 100);
	}

	public void show(Activity paramActivity, boolean showAnimation) {
		// The keyboard is hidden before the panel is shown, and the always-hidden window mode
		// keeps it down while the panel is open.
		SmileyPickerUtility.hideSoftInput(user_poke_input);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().show(emotionFragment).commit();
		paramActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void hide(Activity paramActivity) {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().hide(emotionFragment).commit();
		// Resize mode replaces the always-hidden state set by show, so the keyboard can appear
		// again.
		paramActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		SmileyPickerUtility.showKeyBoard(user_poke_input);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down that reaches the activity rather than a child view cancels the dialog;
		// every touch event is reported as handled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emoji) {
		// Emojicons with no character are ignored.
		if (TextUtils.isEmpty(emoji.getCharacter())) {
			return;
		}
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.addFace(this, emoji.getId(), emoji.getCharacter());
		user_poke_input.append(spannableString);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes one character before the cursor, or a whole bracketed code when that character
		// is ']'; nothing happens when the cursor is at 0.
		int selection = user_poke_input.getSelectionStart();
		String text = user_poke_input.getText().toString();
		if (selection > 0) {
			String text2 = text.substring(selection - 1, selection);
			if ("]".equals(text2)) {
				// 删除光标前的整个表情代码
				int start = text.lastIndexOf("[", selection - 1);
				int end = selection;
				if (start >= 0) {
					user_poke_input.getText().delete(start, end);
				} else {
					user_poke_input.getText().delete(selection - 1, selection);
				}
				return;
			} else {
				user_poke_input.getText().delete(selection - 1, selection);
			}
		}
	}
}

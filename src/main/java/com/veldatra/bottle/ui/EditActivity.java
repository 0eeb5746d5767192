/*
 * Lets the user edit a tag string received under the "tags" extra and returns it to the caller as
 * an activity result. onCreate fills the text field from the extra. onClick ends the screen with
 * result code 3 and no data from the back image, or with RESULT_OK and the trimmed text under
 * "tags" from the confirm button.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.umeng.analytics.MobclickAgent;

public class EditActivity extends BasicActivity implements View.OnClickListener {

	private ImageView backView;
	private TextView titleView;
	/** 保存按钮 */
	private ImageButton confirmView;
	private EditText editView;

	/** 接收到的标签 */
	private String tags;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit);
		// Null when the caller sent no "tags" extra.
		tags = getIntent().getStringExtra("tags");
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setText(getString(R.string.bottle_tags));
		confirmView = (ImageButton) findViewById(R.id.topbar_confirm);
		confirmView.setOnClickListener(this);
		editView = (EditText) findViewById(R.id.edit);
		editView.setText(tags);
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
	public void onClick(View v) {
		// Back returns code 3 rather than RESULT_CANCELED or RESULT_OK, so the caller can tell it
		// apart from a confirm.
		if (v == backView) {
			setResult(3);
			finish();
		} else if (v == confirmView) {
			Intent intent = new Intent(EditActivity.this,
					ThrowBottleSettingActivity.class);
			// The text is trimmed, so "  a b  " comes back as "a b".
			intent.putExtra("tags", editView.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}

/*
 * Shows a message with a bottle type icon and the logged-in user's avatar. The bottle id and
 * message text come from intent extras. initTips loads the bottle type entry and downloads the
 * avatar through UICore.eventTask, then execute posts init_tips to handler, which fills the views.
 * Back and Home are swallowed, so the button is the way out; it sets BottleFragment.mode and
 * AppContext flags before opening HomeActivity on item 1.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class BottleTipsActivity extends BasicActivity implements BasicUIEvent {

	private int bottleId;

	private ImageView bottleIconView;

	private ImageView userAvatarView;

	private TextView tipsView;

	private Button gotitView;

	private Bitmap avatarBitmap;
	
	private BottleTypeEntry entry;
	
	private String gainbt_msg;

	private final int init_tips = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottle_tips);
		// A missing extra gives 0, which is passed unchanged to the bottle type lookup.
		bottleId = getIntent().getIntExtra("bottleId", 0);
		gainbt_msg = getIntent().getStringExtra("gainbt_msg");
		initWidget();
		UICore.eventTask(this, this, init_tips, "", null);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so these keys never close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_tips:
			initTips();
			// The message is sent only after initTips returns, so the handler sees entry and
			// avatarBitmap already set or left null.
			handler.sendEmptyMessage(init_tips);
			break;
		default:
			break;
		}

	}

	private void initWidget() {
		bottleIconView = (ImageView) findViewById(R.id.bottle_tips_image);
		userAvatarView = (ImageView) findViewById(R.id.bottle_tips_avatar);
		tipsView = (TextView) findViewById(R.id.bottle_tips);
		gotitView = (Button) findViewById(R.id.bottle_tips_gotit);
		gotitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BottleTipsActivity.this, HomeActivity.class);
				intent.putExtra("need_refresh", true);
				// These static and shared flags are set before HomeActivity starts so it opens on
				// item 1 with a refreshed bottle timeline.
				BottleFragment.mode = 1;
				AppContext.getInstance().setRefreshBottleTimeline(true);
				AppContext.getInstance().setCurrentItem(1);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initTips() {
		try {
			BottleTypeTable btt = new BottleTypeTable();
			entry = btt.getBottleType(bottleId);
			LoginUserInfoTable userTable = new LoginUserInfoTable();
			LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
			// If no user row is found, the call on userEntry throws and is caught; entry may
			// already be set while avatarBitmap stays null.
			String avatar = userEntry.getAvatar();
			avatarBitmap = HttpUtils.getBitmapFromUrl(this, avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage can touch the views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case init_tips:
				try {
					// Each part is applied only if it loaded, so a failed lookup leaves that view
					// unchanged while the message text is still shown.
					if (entry != null) {
						imageLoader.displayImage(entry.getBttype_sjwicon(), bottleIconView, Utility.getOptions_bottletypes(), Utility.getImageLoadingListenerInstance());
					}
					if (avatarBitmap != null) {
						userAvatarView.setImageBitmap(avatarBitmap);
					}
					tipsView.setText(gainbt_msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

}

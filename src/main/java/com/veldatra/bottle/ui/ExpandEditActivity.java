package com.veldatra.bottle.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.EmotionDirTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.StickersPackTable;
import com.veldatra.bottle.db.StickersTable;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.EmotionTypes;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PasterDirConfigEntry;
import com.veldatra.bottle.domain.PastersListInfo;
import com.veldatra.bottle.domain.StickEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The composer. The extra "from_type" names what is written (a bottle, a reply, a comment, a message,
 * a photo, a request, a mood, a memo, an album name ...); the other extras are the caller's: they go to
 * the server as they are, under their own names, with the text, the photo ("pic") and the sticker
 * ("paster_id") the user adds. Each mode posts to openapi/FROM_TYPE.json (an album is renamed through
 * submit_form.json, as SettingPhotoCategoryActivity does). Once the server took it, the caller gets
 * RESULT_OK with "need_refresh", and the screen named by "return_type" is marked for reloading.
 */
public class ExpandEditActivity extends BasicActivity implements BasicUIEvent, Handler.Callback,
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private static final String URL = "https://203.0.113.10/openapi/";

	private static final int EXEU_ERROR = 0;
	private static final int EXEU_SEND = 1;
	private static final int EXEU_SEND_SUCCESS = 2;
	private static final int EXEU_GET_PASTERS = 3;
	private static final int EXEU_GET_PASTERS_SUCCESS = 4;
	private static final int EXEU_PAY_PASTERDIR = 5;
	private static final int EXEU_PAY_PASTERDIR_SUCCESS = 6;

	private static final int REQUEST_CODE_TAKE_PICTURE = 481;
	private static final int REQUEST_CODE_CROP_IMAGE = 482;
	private static final int REQUEST_CODE_GALLERY = 483;
	private static final int activity_result_aviary = 484;
	private static final int choose_photo = 1;

	/** What a mode does with a photo. */
	private static final int PHOTO_NONE = 0;
	private static final int PHOTO_OPTIONAL = 1;
	private static final int PHOTO_REQUIRED = 2;
	/** The caller's picture (the new camera photo, the doodle): sent as it is. */
	private static final int PHOTO_GIVEN = 3;

	/** Extras that are for this screen, not for the server. */
	private static final Set<String> LOCAL_EXTRAS = new HashSet<String>(Arrays.asList("from_type",
			"return_type", "nicknames", "imgPath", "from_context", "upload_from", "album_from", "photoname"));

	private Handler handler;
	private Bundle extras;
	private String from_type;
	private String return_type;
	private String textParam = "content";
	private boolean textMust;
	private int photoMode = PHOTO_NONE;
	private boolean stickersAllowed;
	private boolean locationAllowed;
	/** A mode that throws a new bottle, whose place travels with it. */
	private boolean newBottle;

	private EditText editView;
	private ImageView photoView;
	private ImageView pasterView;
	private CheckBox locateView;
	private LinearLayout stickerPanel;
	private LinearLayout stickerBar;
	private GridView stickerGrid;
	private EmojiconsFragment emotionFragment;
	private View confirmView;

	/** The picture being taken or chosen, and the one that goes with the post. */
	private File picFile;
	private File photoFile;
	private int pasterId;
	private String location;
	private double lat, lng;
	private boolean sending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expand_edit);
		handler = new Handler(this);
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		from_type = extras.getString("from_type");
		return_type = extras.getString("return_type");
		initWidget();
		if (from_type == null || !initMode()) {
			finish();
			return;
		}
		initLocation();
		if (photoMode == PHOTO_REQUIRED && photoFile == null) {
			choosePhoto();
		}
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

	private void initWidget() {
		findViewById(R.id.topbar_back).setOnClickListener(this);
		confirmView = findViewById(R.id.topbar_confirm);
		confirmView.setOnClickListener(this);
		editView = (EditText) findViewById(R.id.expand_edit);
		photoView = (ImageView) findViewById(R.id.expand_photo);
		photoView.setOnClickListener(this);
		pasterView = (ImageView) findViewById(R.id.expand_paster);
		pasterView.setOnClickListener(this);
		locateView = (CheckBox) findViewById(R.id.expand_locate);
		findViewById(R.id.expand_camera).setOnClickListener(this);
		findViewById(R.id.expand_emotion).setOnClickListener(this);
		findViewById(R.id.expand_stickers).setOnClickListener(this);
		stickerPanel = (LinearLayout) findViewById(R.id.expand_sticker_panel);
		stickerBar = (LinearLayout) findViewById(R.id.stickers_bottombar);
		stickerGrid = (GridView) findViewById(R.id.expand_sticker_grid);
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StickEntry entry = (StickEntry) parent.getItemAtPosition(position);
				pasterId = entry.getPaster_id();
				pasterView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(entry.getPaster_url(), pasterView);
			}
		});

		emotionFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.emojicons);
		getSupportFragmentManager().beginTransaction().hide(emotionFragment).commit();
		// 表情包初始化
		ArrayList<EmotionTypes> emotionLists = new EmotionDirTable().getAllEmotions();
		if (emotionLists != null && emotionLists.size() > 0) {
			List<String> paths = new ArrayList<String>();
			for (EmotionTypes entry : emotionLists) {
				paths.add(entry.getEtpath() + entry.getEticon());
			}
			emotionFragment.bindData(imageLoader, paths);
		}
	}

	/** Sets the screen up for from_type; false for a mode this screen does not know. */
	private boolean initMode() {
		int title;
		int tips;
		String prefill = null;
		if ("upload_photo".equals(from_type)) {
			title = R.string.expand_edit_title_upload_photo;
			tips = R.string.expand_edit_tips_upload_photo;
			String imgPath = extras.getString("imgPath");
			if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
				photoMode = PHOTO_GIVEN;
				photoFile = new File(imgPath);
			} else {
				photoMode = PHOTO_REQUIRED;
			}
			locationAllowed = true;
			ImageView lockView = (ImageView) findViewById(R.id.expand_lock);
			lockView.setVisibility(View.VISIBLE);
			if ("0".equals(extras.getString("sendType"))) {
				lockView.setImageResource(R.drawable.ic_photo_public_gray);
				lockView.setContentDescription(getString(R.string.expand_edit_private));
			} else {
				lockView.setImageResource(R.drawable.ic_photo_public_blue);
				lockView.setContentDescription(getString(R.string.menu_upload_photo_public));
			}
		} else if ("send_bt".equals(from_type) || "send_bt_quick".equals(from_type)) {
			title = "send_bt".equals(from_type) ? R.string.expand_edit_sendbt_title1 : R.string.expand_edit_sendbt_title2;
			tips = R.string.expand_edit_tips_send_bt;
			newBottle = true;
			locationAllowed = true;
			// The bottle type says whether its words and its photo are shown and required.
			BottleTypeEntry type = new BottleTypeTable().getBottleType(extras.getInt("bttype_id"));
			textMust = type == null || type.getBttype_message_must() == 1;
			if (type == null) {
				photoMode = PHOTO_OPTIONAL;
			} else if (type.getBttype_pic_must() == 1) {
				photoMode = PHOTO_REQUIRED;
			} else {
				photoMode = type.getBttype_pic_show() == 1 ? PHOTO_OPTIONAL : PHOTO_NONE;
			}
			if (type != null && type.getBttype_message_show() == 0) {
				editView.setVisibility(View.GONE);
			}
		} else if ("reply_bt".equals(from_type)) {
			title = R.string.expand_edit_title_reply_bt;
			tips = R.string.expand_edit_tips_reply_commen;
			textMust = true;
			photoMode = PHOTO_OPTIONAL;
			stickersAllowed = true;
			locationAllowed = true;
		} else if ("reply_comment".equals(from_type)) {
			title = R.string.expand_edit_title_replay;
			tips = R.string.expand_edit_tips_reply_commen;
			textMust = true;
			stickersAllowed = true;
			locationAllowed = true;
		} else if ("copymanual_bt".equals(from_type)) {
			title = R.string.expand_edit_title_copymanual_bt;
			tips = R.string.expand_edit_tips_copymanual_bt;
			textMust = true;
			locationAllowed = true;
		} else if ("transmit_bt".equals(from_type)) {
			title = R.string.expand_edit_title_transmit_bt;
			tips = R.string.expand_edit_tips_transmit_bt;
			locationAllowed = true;
		} else if ("forward_bt".equals(from_type)) {
			title = R.string.expand_edit_title_forward_bt;
			tips = R.string.expand_edit_tips_forward_bt;
		} else if ("forward_photo".equals(from_type) || "forwardpic_picex".equals(from_type)) {
			title = R.string.expand_edit_title_forward_photo;
			tips = R.string.expand_edit_tips_forward_photo;
		} else if ("reply_photo".equals(from_type)) {
			title = R.string.expand_edit_photo_title;
			tips = R.string.expand_edit_tips_reply_photo;
			textMust = true;
			stickersAllowed = true;
		} else if ("edit_photo".equals(from_type)) {
			title = R.string.expand_edit_title_edit_photo;
			tips = R.string.expand_edit_tips_upload_photo;
			prefill = extras.getString("photoname");
		} else if ("paint_bt".equals(from_type) || "paint_photo".equals(from_type) || "paint_picex".equals(from_type)) {
			// PhotoDetailActivity and the other doodle screens leave the doodle in the upload file.
			title = R.string.expand_edit_title_paint_bt;
			tips = R.string.expand_edit_tips_reply_photo;
			photoMode = PHOTO_GIVEN;
			photoFile = Utility.getNextFileName();
			locationAllowed = !"paint_photo".equals(from_type);
		} else if ("reply_infoex".equals(from_type)) {
			title = R.string.expand_edit_title_reply_infoex;
			tips = "apply".equals(extras.getString("reply_infoex_type")) ? R.string.expand_edit_tips_reply_infoex
					: R.string.expand_edit_tips_reply_infoex2;
			textMust = true;
			locationAllowed = true;
		} else if ("apply_picex".equals(from_type)
				|| ("reply_picex".equals(from_type) && "accept".equals(extras.getString("reply_picex_type")))) {
			title = R.string.expand_edit_title_apply_picex;
			tips = R.string.expand_edit_tips_apply_picex;
			photoMode = PHOTO_REQUIRED;
			locationAllowed = true;
		} else if ("reply_picex".equals(from_type)) {
			title = R.string.expand_edit_title_apply_picex;
			tips = R.string.expand_edit_tips_reply_infoex2;
			textMust = true;
			locationAllowed = true;
		} else if ("replypic_picex".equals(from_type)) {
			title = R.string.expand_edit_title_replay;
			tips = R.string.expand_edit_tips_reply_photo;
			textMust = true;
			locationAllowed = true;
		} else if ("apply_friend".equals(from_type)) {
			title = R.string.expand_edit_title_apply_friend;
			tips = R.string.expand_edit_tips_apply_friend;
			textParam = "message";
		} else if ("send_message".equals(from_type)) {
			title = R.string.expand_edit_title_send_message;
			tips = R.string.expand_edit_tips_send_message;
			textMust = true;
			photoMode = PHOTO_OPTIONAL;
			stickersAllowed = true;
			locationAllowed = true;
		} else if ("set_doing".equals(from_type)) {
			title = R.string.expand_edit_title_setmood;
			tips = R.string.expand_edit_tips_setmood;
			textParam = "doing";
			LoginUserInfoEntry user = new LoginUserInfoTable().getLoginUserInfo(AppContext.getInstance().getLogin_uid());
			prefill = user == null ? null : user.getDoing();
		} else if ("edit_memo".equals(from_type)) {
			title = R.string.expand_edit_title_edit_memo;
			tips = R.string.expand_edit_tips_edit_memo;
			textParam = "memo";
			prefill = extras.getString("memo");
		} else if ("add_album".equals(from_type)) {
			title = R.string.expand_edit_title_add_album;
			tips = R.string.expand_edit_tips_add_album;
			textMust = true;
			textParam = "albumname";
		} else if ("edit_album".equals(from_type)) {
			title = R.string.expand_edit_title_edit_album;
			tips = R.string.expand_edit_tips_add_album;
			textMust = true;
			textParam = "message";
			prefill = extras.getString("albumname");
		} else {
			return false;
		}
		((TextView) findViewById(R.id.topbar_title)).setText(title);
		editView.setHint(tips);
		if (!TextUtils.isEmpty(prefill)) {
			editView.append(FaceConversionUtil.getInstace().getExpressionString(this, prefill));
		}
		String[] nicknames = extras.getStringArray("nicknames");
		if (nicknames != null && nicknames.length > 0) {
			TextView toView = (TextView) findViewById(R.id.expand_edit_to);
			toView.setVisibility(View.VISIBLE);
			toView.setText(getString(R.string.expand_edit_to) + TextUtils.join(", ", nicknames));
		}
		if (photoMode != PHOTO_NONE) {
			photoView.setVisibility(View.VISIBLE);
		}
		if (photoMode == PHOTO_OPTIONAL || photoMode == PHOTO_REQUIRED) {
			findViewById(R.id.expand_camera).setVisibility(View.VISIBLE);
		}
		if (stickersAllowed) {
			findViewById(R.id.expand_stickers).setVisibility(View.VISIBLE);
		}
		showPhoto();
		return true;
	}

	/** The place that goes with the post: the position of the caller or the last fix, named from the
	 * geocode saved at log-in. */
	private void initLocation() {
		lat = extras.containsKey("bt_geo_lat") ? extras.getDouble("bt_geo_lat") : AppContext.getInstance().getLatitude();
		lng = extras.containsKey("bt_geo_lng") ? extras.getDouble("bt_geo_lng") : AppContext.getInstance().getLongitude();
		location = placeName();
		if (!locationAllowed || TextUtils.isEmpty(location)) {
			return;
		}
		findViewById(R.id.expand_locate_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.expand_location)).setText(location);
	}

	/** "City, Country" from the geocode_json kept in the user's preferences, or null. */
	private String placeName() {
		try {
			String geocode_json = getSharedPreferences("Preferences_userinfo", Context.MODE_PRIVATE)
					.getString("geocode_json", "");
			if (TextUtils.isEmpty(geocode_json)) {
				return null;
			}
			JSONArray results = new JSONObject(geocode_json).getJSONArray("results");
			if (results.length() == 0) {
				return null;
			}
			String city = null, country = null;
			JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
			for (int j = 0; j < components.length(); j++) {
				JSONObject obj = components.getJSONObject(j);
				JSONArray types = obj.getJSONArray("types");
				for (int k = 0; k < types.length(); k++) {
					if (types.getString(k).equals("locality")) {
						city = obj.getString("long_name");
					} else if (types.getString(k).equals("country")) {
						country = obj.getString("long_name");
					}
				}
			}
			if (city == null) {
				return country;
			}
			return country == null ? city : city + ", " + country;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			cancel();
			break;
		case R.id.topbar_confirm:
			doSend();
			break;
		case R.id.expand_photo:
		case R.id.expand_camera:
			if (photoMode == PHOTO_OPTIONAL || photoMode == PHOTO_REQUIRED) {
				choosePhoto();
			}
			break;
		case R.id.expand_paster:
			pasterId = 0;
			pasterView.setImageDrawable(null);
			pasterView.setVisibility(View.GONE);
			break;
		case R.id.expand_emotion:
			stickerPanel.setVisibility(View.GONE);
			FragmentManager fm = getSupportFragmentManager();
			if (emotionFragment.isHidden()) {
				fm.beginTransaction().show(emotionFragment).commit();
			} else {
				fm.beginTransaction().hide(emotionFragment).commit();
			}
			break;
		case R.id.expand_stickers:
			getSupportFragmentManager().beginTransaction().hide(emotionFragment).commit();
			if (stickerPanel.getVisibility() == View.VISIBLE) {
				stickerPanel.setVisibility(View.GONE);
			} else {
				stickerPanel.setVisibility(View.VISIBLE);
				showStickerPacks();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!emotionFragment.isHidden() || stickerPanel.getVisibility() == View.VISIBLE) {
				getSupportFragmentManager().beginTransaction().hide(emotionFragment).commit();
				stickerPanel.setVisibility(View.GONE);
			} else {
				cancel();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Leaves without sending: the caller's "refresh on return" marks are taken back. */
	private void cancel() {
		AppContext app = AppContext.getInstance();
		app.setFromBottleTime(false);
		app.setFromExchangeTime(false);
		app.setFromPhotoTimeline(false);
		setResult(RESULT_CANCELED);
		finish();
	}

	// ---- sending

	private void doSend() {
		if (sending) {
			return;
		}
		String text = editView.getText().toString().trim();
		boolean hasPhoto = photoFile != null && photoFile.exists();
		// A message may be a photo or a sticker alone.
		boolean textOptional = "send_message".equals(from_type) && (hasPhoto || pasterId > 0);
		if (textMust && !textOptional && TextUtils.isEmpty(text)) {
			onToast(getString(R.string.expand_edit_comment_must));
			return;
		}
		if ((photoMode == PHOTO_REQUIRED || photoMode == PHOTO_GIVEN) && !hasPhoto) {
			onToast(getString(R.string.expand_edit_pic_must));
			return;
		}
		sending = true;
		UICore.eventTask(this, this, EXEU_SEND, getString(R.string.public_loading_tips_throw), params(text));
	}

	@Override
	public void execute(int what, Object obj) {
		switch (what) {
		case EXEU_SEND:
			send((HashMap<String, String>) obj);
			break;
		case EXEU_GET_PASTERS:
			getPasters((PasterDirConfigEntry) obj);
			break;
		case EXEU_PAY_PASTERDIR:
			payPasterdir((PasterDirConfigEntry) obj);
			break;
		default:
			break;
		}
	}

	/** What goes to the server with the text. */
	private HashMap<String, String> params(String text) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// the caller's extras, under their own names
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (!LOCAL_EXTRAS.contains(key) && value != null && !value.getClass().isArray()) {
				paramsMap.put(key, String.valueOf(value));
			}
		}
		if (!newBottle && paramsMap.containsKey("bttype_id")) {
			// the bottle the callers name under this key
			paramsMap.put("btid", paramsMap.remove("bttype_id"));
		}
		if ("upload_photo".equals(from_type) && !paramsMap.containsKey("sendType")) {
			paramsMap.put("sendType", "1");
		}
		if ("edit_album".equals(from_type)) {
			paramsMap.put("form_type", "edit_album");
		}
		if ("reply_comment".equals(from_type)) {
			// a comment under a photo when a photo screen asks for the reply (0), else a bottle's line (1)
			String caller = return_type;
			if (caller == null && getCallingActivity() != null) {
				String name = getCallingActivity().getClassName();
				caller = name.substring(name.lastIndexOf('.') + 1);
			}
			boolean ofPhoto = caller != null && (caller.equalsIgnoreCase(PhotoSingleActivity.class.getSimpleName())
					|| caller.equalsIgnoreCase(UserPhotoActivity.class.getSimpleName()) || caller.equals("PhotoTimelineFragment"));
			paramsMap.put("objtype", ofPhoto ? "0" : "1");
		}
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("clitype", "2");
		paramsMap.put("language", String.valueOf(AppContext.language));
		paramsMap.put(textParam, text);
		if (pasterId > 0) {
			paramsMap.put("paster_id", String.valueOf(pasterId));
		}
		boolean located = findViewById(R.id.expand_locate_layout).getVisibility() == View.VISIBLE && locateView.isChecked();
		if (newBottle) {
			// a bottle drifts from where it is thrown; the place's name goes with it when asked for
			paramsMap.put("bt_geo_lat", String.valueOf(lat));
			paramsMap.put("bt_geo_lng", String.valueOf(lng));
		} else if (located) {
			paramsMap.put("lat", String.valueOf(lat));
			paramsMap.put("lng", String.valueOf(lng));
		}
		if (located) {
			paramsMap.put("location", location);
		}
		return paramsMap;
	}

	private void send(HashMap<String, String> paramsMap) {
		String url = URL + ("edit_album".equals(from_type) ? "submit_form" : from_type) + ".json";
		try {
			String result;
			if (photoFile != null && photoFile.exists()) {
				HashMap<String, File> filesMap = new HashMap<String, File>();
				filesMap.put("pic", photoFile);
				result = HttpUtils.post(url, paramsMap, filesMap);
			} else {
				result = HttpUtils.doPost(this, url, paramsMap);
			}
			if (result == null) {
				handler.sendMessage(Message.obtain(handler, EXEU_ERROR, getString(R.string.error_data)));
				return;
			}
			JSONObject resultObj = new JSONObject(result).getJSONObject("results");
			if (resultObj.getInt("success") == 0) {
				handler.sendMessage(Message.obtain(handler, EXEU_ERROR, resultObj.getString("errmsg")));
			} else {
				handler.sendMessage(Message.obtain(handler, EXEU_SEND_SUCCESS, resultObj.getString("successmsg")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, EXEU_ERROR, getString(R.string.error_data)));
		}
	}

	/** Back to the caller the way it waits for it: the result, the marks its screen reloads on, or the
	 * screen where what was sent shows. */
	private void returnToCaller() {
		AppContext app = AppContext.getInstance();
		Intent data = new Intent();
		data.putExtra("need_refresh", true);
		setResult(RESULT_OK, data);
		markReturnScreen(app);
		if ("upload_photo".equals(from_type)) {
			app.setPhotoTimelineAllRefresh(true);
		} else if ("copymanual_bt".equals(from_type) || "transmit_bt".equals(from_type)) {
			app.setRefreshBottleTimeline(true);
		} else if ("send_message".equals(from_type) || "forwardpic_picex".equals(from_type)) {
			app.setConversationListActRefresh(true);
		} else if ("reply_picex".equals(from_type) || "replypic_picex".equals(from_type)
				|| "paint_picex".equals(from_type)) {
			app.setFromExchangePicSession(true);
		}
		if (newBottle && return_type == null) {
			// the new bottle shows on the bottle tab
			app.setRefreshBottleTimeline(true);
			app.setCurrentItem(1);
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if ("reply_infoex".equals(from_type) || "apply_picex".equals(from_type)) {
			// the exchange session, as get_has_exs opens an existing one
			Intent intent = new Intent(this, "reply_infoex".equals(from_type) ? ExchangeInfoDetailActivity.class
					: ExchangePicDetailActivity.class);
			intent.putExtra("ouid", extras.getInt("ouid"));
			intent.putExtra("page", 1);
			startActivity(intent);
		}
		finish();
	}

	private void markReturnScreen(AppContext app) {
		if (return_type == null) {
			return;
		}
		if (return_type.equalsIgnoreCase(BottleDetailActivity.class.getSimpleName())) {
			app.setBottleDetailActNeedRefresh(true);
		} else if (return_type.equalsIgnoreCase(BottleSingleActivity.class.getSimpleName())) {
			app.setFromBottleSingle(true);
		} else if (return_type.equals("BottleFragment")) {
			app.setFromBottleTime(true);
		} else if (return_type.equalsIgnoreCase(PhotoSingleActivity.class.getSimpleName())) {
			app.setPhotoSingleActRefresh(true);
		} else if (return_type.equals("PhotoTimelineFragment")) {
			app.setFromPhotoTimeline(true);
		} else if (return_type.equalsIgnoreCase(UserPhotoActivity.class.getSimpleName())) {
			app.setFromUserPhotoActivity(true);
		} else if (return_type.equalsIgnoreCase(ExchangePicFeedDetailActivity.class.getSimpleName())) {
			app.setFromExchangePicDetail(true);
		} else if (return_type.equalsIgnoreCase(ExchangePicDetailActivity.class.getSimpleName())) {
			app.setFromExchangePicSession(true);
		} else if (return_type.equalsIgnoreCase(ExchangeInfoDetailActivity.class.getSimpleName())) {
			app.setFromExchangeInfo(true);
		} else if (return_type.equalsIgnoreCase(ConversationListActivity.class.getSimpleName())) {
			app.setConversationListActRefresh(true);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EXEU_ERROR:
			sending = false;
			onToast((String) msg.obj);
			break;
		case EXEU_SEND_SUCCESS:
			onToast((String) msg.obj);
			returnToCaller();
			break;
		case EXEU_GET_PASTERS_SUCCESS:
			stickerGrid.setAdapter(new StickerAdapter((List<StickEntry>) msg.obj));
			break;
		case EXEU_PAY_PASTERDIR_SUCCESS:
			onToast((String) msg.obj);
			showStickerPacks();
			break;
		default:
			break;
		}
		return true;
	}

	// ---- the photo: camera or gallery, cropped, then the photo editor

	private void choosePhoto() {
		chooseAction(new String[] { getString(R.string.expand_edit_take_photo),
				getString(R.string.expand_edit_choose_photo) }, choose_photo);
	}

	@Override
	public void doSelectChooseEvent(int which, int chooseType) {
		if (chooseType != choose_photo) {
			return;
		}
		File uploadFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
		if (!uploadFileDir.exists()) {
			uploadFileDir.mkdirs();
		}
		picFile = new File(uploadFileDir, UUID.randomUUID().toString() + ".jpeg");
		try {
			if (which == 0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			} else {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PICTURE:
			startCropImage();
			break;
		case REQUEST_CODE_GALLERY:
			if (data != null && data.getData() != null) {
				try {
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					OutputStream outputStream = new FileOutputStream(picFile);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, n);
					}
					outputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			startFeather();
			break;
		case activity_result_aviary:
			photoFile = picFile;
			showPhoto();
			break;
		default:
			break;
		}
	}

	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, picFile.getPath());
		intent.putExtra(CropImage.SCALE, true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	private void startFeather() {
		Intent newIntent = new Intent(this, FeatherActivity.class);
		newIntent.setData(Uri.fromFile(picFile));
		newIntent.putExtra("API_KEY", "xxxxx");
		newIntent.putExtra("output", Uri.parse("file://" + picFile.getAbsolutePath()));
		newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
		newIntent.putExtra("output-quality", 90);
		newIntent.putExtra("tools-vibration-disabled", true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
		max_size = (int) (max_size / 0.8);
		newIntent.putExtra("max-image-size", max_size);
		newIntent.putExtra("effect-enable-borders", true);
		startActivityForResult(newIntent, activity_result_aviary);
	}

	/** Shows the photo that goes with the post, made small. */
	private void showPhoto() {
		if (photoFile == null || !photoFile.exists()) {
			return;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoFile.getPath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds.outWidth / (options.inSampleSize * 2) >= 200 && bounds.outHeight / (options.inSampleSize * 2) >= 200) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath(), options);
		if (bitmap != null) {
			photoView.setImageBitmap(bitmap);
		}
	}

	// ---- stickers: the packs of get_loginuser_info (kept in StickersPackTable), the stickers of a pack
	// from get_pasters_list (kept in StickersTable); a locked pack is offered through pasterdir_pay

	private void showStickerPacks() {
		stickerBar.removeAllViews();
		ArrayList<PasterDirConfigEntry> packs = new StickersPackTable().getStickDir();
		if (packs == null) {
			return;
		}
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		for (final PasterDirConfigEntry pack : packs) {
			ImageView tab = new ImageView(this);
			tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			tab.setContentDescription(pack.getPasterdir_name());
			tab.setAlpha(pack.getUnlocked() == 1 ? 1f : 0.4f);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choosePack(pack);
				}
			});
			stickerBar.addView(tab, new LinearLayout.LayoutParams(size, size));
			imageLoader.displayImage(pack.getPasterdir_coverurl(), tab);
		}
	}

	private void choosePack(final PasterDirConfigEntry pack) {
		if (pack.getUnlocked() == 1) {
			ArrayList<StickEntry> stickers = new StickersTable().getStickList(pack.getPasterdir_id());
			if (stickers != null && !stickers.isEmpty()) {
				stickerGrid.setAdapter(new StickerAdapter(stickers));
			} else {
				UICore.eventTask(this, this, EXEU_GET_PASTERS, "", pack);
			}
			return;
		}
		String message = TextUtils.isEmpty(pack.getUseterm()) ? getString(R.string.expand_edit_sticker_locked)
				: pack.getUseterm();
		MenuDialog dialog = new MenuDialog.Builder(this).setTitle(pack.getPasterdir_name()).setMessage(message)
				.setPositiveButton(getString(R.string.expand_edit_sticker_buy), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UICore.eventTask(ExpandEditActivity.this, ExpandEditActivity.this, EXEU_PAY_PASTERDIR, "", pack);
					}
				}).setNegativeButton(getString(R.string.bt_title_back), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void getPasters(PasterDirConfigEntry pack) {
		StringBuffer url = new StringBuffer(URL + "get_pasters_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&pasterdir_id=" + pack.getPasterdir_id());
		try {
			String result = HttpUtils.doGet(url.toString());
			PastersListInfo info = new Gson().fromJson(result, PastersListInfo.class);
			if (info.getResults().getAuthok() == 0) {
				handler.sendMessage(Message.obtain(handler, EXEU_ERROR, info.getResults().getErrmsg()));
				return;
			}
			StickersTable stickersTable = new StickersTable();
			for (StickEntry entry : info.getPasters_list()) {
				stickersTable.saveStickList(pack.getPasterdir_id(), entry);
			}
			handler.sendMessage(Message.obtain(handler, EXEU_GET_PASTERS_SUCCESS, info.getPasters_list()));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, EXEU_ERROR, getString(R.string.error_data)));
		}
	}

	private void payPasterdir(PasterDirConfigEntry pack) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("language", String.valueOf(AppContext.language));
		paramsMap.put("pasterdir_id", String.valueOf(pack.getPasterdir_id()));
		try {
			String result = HttpUtils.doPost(this, URL + "pasterdir_pay.json", paramsMap);
			JSONObject resultObj = new JSONObject(result).getJSONObject("results");
			if (resultObj.getInt("success") == 0) {
				handler.sendMessage(Message.obtain(handler, EXEU_ERROR, resultObj.getString("errmsg")));
			} else {
				new StickersPackTable().upStickDirlocked(pack.getPasterdir_id());
				handler.sendMessage(Message.obtain(handler, EXEU_PAY_PASTERDIR_SUCCESS, resultObj.getString("successmsg")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class StickerAdapter extends BaseAdapter {
		private final List<StickEntry> stickers;

		StickerAdapter(List<StickEntry> stickers) {
			this.stickers = stickers;
		}

		@Override
		public int getCount() {
			return stickers.size();
		}

		@Override
		public Object getItem(int position) {
			return stickers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return stickers.get(position).getPaster_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ExpandEditActivity.this);
			int size = (int) (64 * getResources().getDisplayMetrics().density);
			view.setLayoutParams(new GridView.LayoutParams(size, size));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.displayImage(stickers.get(position).getPaster_url(), view);
			return view;
		}
	}

	// ---- emoji

	@Override
	public void onEmojiconClicked(Emojicon emoji) {
		if (TextUtils.isEmpty(emoji.getCharacter())) {
			return;
		}
		SpannableString spannableString = FaceConversionUtil.getInstace().addFace(this, emoji.getId(), emoji.getCharacter());
		editView.getText().insert(Math.max(editView.getSelectionStart(), 0), spannableString);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		int selection = editView.getSelectionStart();
		String text = editView.getText().toString();
		if (selection > 0) {
			if ("]".equals(text.substring(selection - 1, selection))) {
				// 删除光标前的整个表情代码
				int start = text.lastIndexOf("[", selection - 1);
				editView.getText().delete(start >= 0 ? start : selection - 1, selection);
			} else {
				editView.getText().delete(selection - 1, selection);
			}
		}
	}
}

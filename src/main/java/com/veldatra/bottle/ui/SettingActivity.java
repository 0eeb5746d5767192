/*
 * Runs the settings screen: it shows the logged-in user's avatar and status text, opens the other
 * settings screens, logs the user out, and replaces the avatar. Database and network work goes
 * through UICore.eventTask with a code that execute switches on, and results come back as Message
 * codes to handler, which updates the views. Changing the avatar is a chain of activity results:
 * the dialog leads to the camera or gallery, then to CropImage, then to the FeatherActivity
 * editor, then to a decode and an upload. Each step reads and writes the shared picFile and
 * photoUri, so they must stay set from the first step to the upload.
 */
package com.veldatra.bottle.ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.OtherConfigTable;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.OtherConfigEntry;
import com.veldatra.bottle.util.ActivityManager;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.BottlePushService;
import com.veldatra.bottle.util.BottleService;
import com.veldatra.bottle.util.GetFileSize;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Some int constants are task codes for execute (logout, set_avatar, init_login_userinfo,
 * EXEU_RESET_DOING), some are handler message codes, and the rest are activity request codes;
 * init_login_userinfo serves as both a task code and a message code.
 */
public class SettingActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener {
	private final int logout = 1;
	private final int logout_success = 2;
	private final int logout_error = 3;
	private RelativeLayout workLayout;
	private RelativeLayout basicLayout;
	private RelativeLayout educationLayout;
	private RelativeLayout groupLayout;
	private ImageView backView;
	private LoginUserInfoEntry userEntry;
	private Button logoutView;
	private ImageView avatarView;
	private RelativeLayout passwordLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout publicLayout;
	private RelativeLayout avatarLayout;
	private RelativeLayout doingLayout;
	private static final int EXEU_RESET_DOING = 485;
	private static final int REQUEST_SET_DOING = 484;
	private static final int REQUEST_CODE_CROP_IMAGE = 482;
	private static final int REQUEST_CODE_TAKE_PICTURE = 481;
	public static final int REQUEST_CODE_GALLERY = 483;
	/**
	 * Width and height in pixels passed to CropImage as outputX and outputY, so the cropped avatar
	 * is square.
	 */
	public final static int REQUEST_WIDTH = 600;
	static final int targetBytes = 65000;
	static final int targetLongSide = 480;
	static final int targetShortSide = 400;
	private final int activity_result_camara_with_data = 1006;
	private final int activity_result_pick_with_data = 5;
	private final int set_avatar = 6;
	private final int set_avatar_success = 7;
	private final int set_avatar_error = 8;
	private final int init_login_userinfo = 9;
	private final int activity_result_aviary = 10;
	private RelativeLayout setting_feed_help;
	/**
	 * Holds the bitmap decoded after editing only weakly; onDestroy recycles it only if it is
	 * still reachable.
	 */
	private WeakReference<Bitmap> bitmapResult = null;
	private Button notice_count;
	/**
	 * Avatar downloaded by initLoginUserInfo and shown by the handler; it is recycled and set to
	 * null once a system-crop result starts the editor.
	 */
	private Bitmap bitMap;
	/**
	 * Working image file shared by the camera, gallery copy, crop, editor and upload steps; each
	 * new pick replaces it with a fresh UUID-named file, and onDestroy deletes it.
	 */
	private File picFile;
	/**
	 * Extra configuration loaded in the background; it stays null until that task finishes, so the
	 * feedback screen may open without an ouid.
	 */
	private OtherConfigEntry ocEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initWidget();
		// initWidget has already filled the views from the local table; this task then reloads the
		// user, downloads the avatar bitmap and reads the configuration.
		UICore.eventTask(this, this, init_login_userinfo, "", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Uses the cached row for the logged-in uid and fetches from the server only when there is
	 * none. It then downloads the avatar and loads the configuration. It finishes by posting
	 * init_login_userinfo so that the avatar and status views are set from the handler rather than
	 * from the task.
	 */
	private void initLoginUserInfo() {
		LoginUserInfoTable userTable = new LoginUserInfoTable();
		userEntry = userTable.getLoginUserInfo(AppContext.getInstance()
				.getLogin_uid());
		if (userEntry != null) {
			bitMap = HttpUtils.getBitmapFromUrl(this, userEntry.getAvatar());
		} else {
			getLoginUserInfo();
			// getLoginUserInfo sets userEntry only when the server confirms the login, so this
			// check can still fail and leave bitMap unchanged.
			if (userEntry != null) {
				bitMap = HttpUtils.getBitmapFromUrl(this, userEntry.getAvatar());
			}
		}
		OtherConfigTable ot = new OtherConfigTable();
		ocEntry = ot.getBottleOtherConfig();
		this.handler.sendEmptyMessage(this.init_login_userinfo);
	}

	/**
	 * Requests the user's profile with client type 2, the language and the login uid and token,
	 * then parses it with Gson. Only when authok is 1 does it replace the stored row and reload
	 * userEntry. A null reply, an unparsable reply or any other authok leaves userEntry as it was,
	 * and exceptions are only printed.
	 */
	private void getLoginUserInfo() {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_loginuser_info.json");
		url.append("?clitype=2"); // 客户端类型：1-网站;2-android 3-ios
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				LoginUserInfo loginUserInfo = gson.fromJson(result,
						LoginUserInfo.class);
				if (loginUserInfo != null
						&& loginUserInfo.getResults() != null
						&& loginUserInfo.getResults().getAuthok() == 1) {
					LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
					// An existing row for this uid is deleted before saving, so the new server
					// copy replaces it instead of sitting beside it.
					if (loginUserInfoTable.getLoginUserInfo(AppContext
							.getInstance().getLogin_uid()) != null) {
						loginUserInfoTable.deleteLoginUserInfoById(AppContext
								.getInstance().getLogin_uid());
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo
								.getLoginuser_info(), AppContext.getInstance()
								.getLogin_uid());
					} else {
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo
								.getLoginuser_info(), AppContext.getInstance()
								.getLogin_uid());
					}
					userEntry = loginUserInfoTable.getLoginUserInfo(AppContext
							.getInstance().getLogin_uid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the title, shows or hides the profile-completion tip, shows the header avatar through
	 * the image loader, and attaches this activity as the click listener for each row it keeps in
	 * a field.
	 */
	private void initWidget() {
		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(getString(R.string.more_setting));

		LoginUserInfoTable userTable = new LoginUserInfoTable();
		userEntry = userTable.getLoginUserInfo(AppContext.getInstance()
				.getLogin_uid());
		if (userEntry != null) {
			// A basicinfo_fullfill of 1 hides the tip; any other value shows it with the server's
			// tip text. When no row exists, the tip layout stays as the layout file defines it.
			if (userEntry.getBasicinfo_fullfill() == 1) {
				((LinearLayout) findViewById(R.id.setting_basic_tips_layout))
						.setVisibility(View.GONE);
			} else {
				((LinearLayout) findViewById(R.id.setting_basic_tips_layout))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_profile_tips)).setText(userEntry.getBasicinfo_tip());
			}
		}

		ImageView img_head = (ImageView) findViewById(R.id.iv_author_photo);
		LoginUserInfoEntry avatarEntry = userTable.getLoginUserInfo(
				AppContext.getInstance().getLogin_uid());
		// The header avatar is loaded only when a row exists and its avatar URL is non-empty;
		// otherwise the image view keeps its layout default.
		String avatar = avatarEntry != null ? avatarEntry.getAvatar() : null;
		if (avatar != null && TextUtil.notEmpty(avatar)) {
			imageLoader.displayImage(avatar, img_head,
					Utility.getOptions_avatar(),
					Utility.getImageLoadingListenerInstance());
		}
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		logoutView = (Button) findViewById(R.id.logout);
		logoutView.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.setting_avatar_image);
		avatarLayout = (RelativeLayout) findViewById(R.id.setting_avatar_layout);
		avatarLayout.setOnClickListener(this);
		doingLayout = (RelativeLayout) findViewById(R.id.setting_mood_layout);
		doingLayout.setOnClickListener(this);
		passwordLayout = (RelativeLayout) findViewById(R.id.setting_password_layout);
		passwordLayout.setOnClickListener(this);
		basicLayout = (RelativeLayout) findViewById(R.id.setting_basic_profile_layout);
		basicLayout.setOnClickListener(this);
		educationLayout = (RelativeLayout) findViewById(R.id.setting_education_layout);
		educationLayout.setOnClickListener(this);
		workLayout = (RelativeLayout) findViewById(R.id.setting_work_layout);
		workLayout.setOnClickListener(this);
		groupLayout = (RelativeLayout) findViewById(R.id.setting_friend_group_layout);
		groupLayout.setOnClickListener(this);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feed_layout);
		feedbackLayout.setOnClickListener(this);
		publicLayout = (RelativeLayout) findViewById(R.id.setting_public_layout);
		publicLayout.setOnClickListener(this);
		setting_feed_help = (RelativeLayout) findViewById(R.id.setting_feed_help);
		setting_feed_help.setOnClickListener(this);
		RelativeLayout about_us = (RelativeLayout) findViewById(R.id.setting_aboutus_layout);
		// About-us has its own listener that opens the site with a VIEW intent, so onClick never
		// sees this row.
		about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.appsite.example");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is refreshed on every resume from the shared count: the number is shown when
		// it is above zero, and otherwise the badge is hidden but keeps its space.
		if (AppContext.getInstance().getNew_BoardCount() > 0) {
			notice_count = (Button) findViewById(R.id.notice_count);
			notice_count.setVisibility(View.VISIBLE);
			notice_count.setText(AppContext.getInstance().getNew_BoardCount()
					+ "");
		} else {
			notice_count = (Button) findViewById(R.id.notice_count);
			notice_count.setVisibility(View.INVISIBLE);
		}
		MobclickAgent.onResume(this, "4.3.设置", "4.3.设置");
	}

	/**
	 * Runs the work for each task code. Every case calls its helper synchronously, and each helper
	 * reports back through handler messages.
	 */
	@Override
	public void execute(int methodType, Object obj) {
		switch (methodType) {
		case logout:
			try {
				// The local logout goes ahead 500 ms later whether or not the POST started by
				// logoutforBackground has finished; its reply is never checked.
				Thread.sleep(500);
				Message msg = Message.obtain(handler, logout_success);
				handler.sendMessage(msg);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			break;
		case set_avatar:
			setAvatar();
			break;
		case init_login_userinfo:
			initLoginUserInfo();
			break;
		// After the status-text editor returns OK, the profile is fetched from the server first,
		// so the reload that follows reads the new status from the table and posts it to the
		// handler.
		case EXEU_RESET_DOING:
			getLoginUserInfo();
			initLoginUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Rows are matched by comparing view references against the fields saved in initWidget.
	 */
	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == logoutView) {
			// Logout happens only when the user confirms in this dialog; choosing no, or touching
			// outside the dialog, just closes it.
			MenuDialog.Builder alert = new MenuDialog.Builder(this);
			MenuDialog dialog = alert
					.setTitle(getString(R.string.system_info))
					.setMessage(getString(R.string.setting_islogout))
					.setPositiveButton(getString(R.string.confirm_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									logoutforBackground();
								}
							})
					.setNegativeButton(getString(R.string.confirm_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else if (v == avatarLayout) {
			doPickPhotoAction();
		} else if (v == groupLayout) {
			Intent intent = new Intent(this, ManagerGroupActivity.class);
			startActivity(intent);
		} else if (v == basicLayout) {
			Intent intent = new Intent(this, SettingBasicActivity.class);
			startActivity(intent);
		} else if (v == passwordLayout) {
			Intent intent = new Intent(this, SettingPasswordActivity.class);
			startActivity(intent);
		} else if (v == educationLayout) {
			Intent intent = new Intent(this, SettingEducationActivity.class);
			startActivity(intent);
		} else if (v == workLayout) {
			Intent intent = new Intent(this, SettingCompanyActivity.class);
			startActivity(intent);
		} else if (v == doingLayout) {
			Intent intent = new Intent(this, ExpandEditActivity.class);
			Bundle extras = new Bundle();
			extras.putString("from_type", "set_doing");
			intent.putExtras(extras);
			// The status editor is started for a result so that RESULT_OK can trigger
			// EXEU_RESET_DOING in onActivityResult.
			startActivityForResult(intent, REQUEST_SET_DOING);
		} else if (v == feedbackLayout) {
			Intent intent = new Intent(this, ExpandEditActivity.class);
			Bundle extras = new Bundle();
			extras.putString("from_type", "send_message");
			if (ocEntry != null) {
				extras.putInt("ouid", ocEntry.getFeedback_uid());
			}
			intent.putExtras(extras);
			startActivity(intent);
		} else if (publicLayout == v) {
			Intent intent = new Intent(this, BrowserActivity.class);
			startActivity(intent);
		} else if (v == setting_feed_help) {
			// Sets the re-run flags and clears the first-run flags for the three guides, then
			// returns to HomeActivity with CLEAR_TOP on item 1. Each commit writes all changes the
			// editor holds so far, so the last commit stores all six.
			SharedPreferences settings = getSharedPreferences(
					"app_first_initfig", 0);
			SharedPreferences.Editor localEditor = settings.edit();
			localEditor.putBoolean("bottle_re_run", true).commit();
			localEditor.putBoolean("exchange_re_run", true).commit();
			localEditor.putBoolean("photo_re_run", true).commit();
			localEditor.putBoolean("bottle_first_run", false).commit();
			localEditor.putBoolean("exchange_first_run", false).commit();
			localEditor.putBoolean("photo_first_run", false).commit();
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AppContext.getInstance().setCurrentItem(1);
			startActivity(intent);
		}
	}

	/**
	 * logout
	 */
	private void logout() {
		String url = "https://203.0.113.10/openapi/logout.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid())); // 登录用户的ID
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// 校验用户登录是否有效的标识
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject jsonObj = new JSONObject(result);
				JSONObject resultObj = jsonObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, logout_error, errmsg);
					handler.sendMessage(msg);
				} else {
					BottlePushService.login_uid = 0;
					AppContext.getInstance().setLogin_uid(0);
					AppContext.getInstance().setLogin_token(null);
					doExit();
					SharedPreferences preferences = getSharedPreferences(
							"Preferences_userinfo", Context.MODE_APPEND);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("login_uid", 0);
					editor.putString("login_token", null);
					editor.commit();
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, logout_success,
							successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the message codes posted by the task helpers and applies them to views and app
	 * state. For logout_success it wipes the uid and token from memory, the push service and
	 * preferences, finishes every tracked activity, stops push, and restarts at the splash screen
	 * with init set to true.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case logout_success:
				BottlePushService.login_uid = 0;
				AppContext.getInstance().setLogin_uid(0);
				AppContext.getInstance().setLogin_token(null);
				doExit();
				SharedPreferences preferences = getSharedPreferences(
						"Preferences_userinfo", Context.MODE_APPEND);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("login_uid", 0);
				editor.putString("login_token", null);
				editor.commit();
				// All tracked activities are finished before the splash screen starts, so none of
				// them stays behind it.
				ActivityManager.finishAll();
				AppContext.getInstance().setCurrentItem(1);
				BottlePushService.actionStop(getApplicationContext());
				Intent intent = new Intent(SettingActivity.this,
						SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("init", true);
				startActivity(intent);
				break;
			case logout_error:
				// For the error and avatar cases, msg.obj is the message text the server returned,
				// shown as a toast.
				onToast((String) msg.obj);
				break;
			case set_avatar_success:
				onToast((String) msg.obj);
				break;
			case set_avatar_error:
				onToast((String) msg.obj);
				break;
			case init_login_userinfo:
				// bitMap may be null when no avatar could be loaded, which clears the image. The
				// status text is turned into emoji spans, and the view is emptied before the spans
				// are appended so old text does not remain.
				avatarView.setImageBitmap(bitMap);
				if (userEntry != null) {
					TextView doingView = (TextView) findViewById(R.id.setting_doing_value);
					SpannableString spannableString = FaceConversionUtil
							.getInstace().getExpressionString(SettingActivity.this,
									userEntry.getDoing());
					doingView.setText(null);
					doingView.append(spannableString);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Marks the home screen as not started, cancels the two notifications posted with the app-name
	 * and logo resource ids, and stops BottleService.
	 */
	public void doExit() {
		getSharedPreferences(StartActivity.PREFS_NAME, 0).edit().putBoolean(StartActivity.HOME_ACTIVITY_START, false).commit();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
		nm.cancel(R.drawable.logo_new);
		stopService(new Intent(SettingActivity.this, BottleService.class));
	}

	/**
	 * Uploads picFile as the multipart part "pic" together with the login uid and token. On
	 * success it fetches the profile again so the stored avatar URL matches the server, then posts
	 * the server's message. If the reply cannot be parsed, the exception is only printed and no
	 * message is posted.
	 */
	private void setAvatar() {
		String url = "https://203.0.113.10/openapi/set_avatar.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid())); // 登录用户的ID
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// 校验用户登录是否有效的标识
		try {
			HashMap<String, File> filesMap = new HashMap<String, File>();
			if (picFile != null) {
				filesMap.put("pic", picFile);
			}
			GetFileSize g = new GetFileSize();
			System.out.println(">>>>>>>>avatar size:"
					+ g.FormetFileSize(g.getFileSizes(picFile)));
			String result = HttpUtils.post(url, paramsMap, filesMap);
			JSONObject jsonObj = new JSONObject(result);
			JSONObject resultObj = jsonObj.getJSONObject("results");
			int success = resultObj.getInt("success");
			if (success == 0) {
				String errmsg = resultObj.getString("errmsg");
				Message msg = Message.obtain(handler, set_avatar_error, errmsg);
				handler.sendMessage(msg);
			} else {
				getLoginUserInfo();
				String successmsg = resultObj.getString("successmsg");
				Message msg = Message.obtain(handler, set_avatar_success,
						successmsg);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍图片
	 */
	private void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = getString(R.string.bt_title_back);
		String[] choices;
		choices = new String[] {
				getString(R.string.expand_edit_take_photo), // 拍照
				getString(R.string.expand_edit_choose_photo) // 从相册中选择
		};
		final MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info) // 提示
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								takePicture();
							}
							break;
						case 1:
							openGallery();// 从相册中选择
							break;
						}
					}
				}).create();

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	protected void doTakePhoto() {
		try {
			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

			File pictureFileDir = new File(Environment
					.getExternalStorageDirectory()
					+ "/mobibottle", "upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			UUID uuid = UUID.randomUUID();
			picFile = new File(pictureFileDir, uuid.toString() + ".jpeg");
			photoUri = Uri.fromFile(picFile);

			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			this.startActivityForResult(cameraIntent,
					activity_result_camara_with_data);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the camera app a UUID-named file in the upload folder as EXTRA_OUTPUT, so the
	 * full-size photo is written into picFile. Its result code, REQUEST_CODE_TAKE_PICTURE, leads
	 * to startCropImage on that same file.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File uploadFileDir = new File(Environment
					.getExternalStorageDirectory()
					+ "/mobibottle"
					+ File.separator + "upload");
			if (!uploadFileDir.exists()) {
				uploadFileDir.mkdirs();
			}
			String state = Environment.getExternalStorageState();
			// Only the mounted branch sets photoUri. The internal-files branch sends the camera
			// whatever photoUri held before.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				picFile = new File(uploadFileDir, UUID.randomUUID().toString()
						+ ".jpeg");
			} else {
				// 非正常拍照路径的处理方法
				picFile = new File(getFilesDir() + "/mobibottle" + File.separator
						+ "upload", UUID.randomUUID().toString() + ".jpeg");
			}
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				photoUri = Uri.fromFile(picFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * File URI of picFile, set when a camera or gallery pick starts. The editor reads its input
	 * from it, and the crop result is ignored while it is null.
	 */
	Uri photoUri = null;

	/**
	 * photo picker intent
	 * 
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);

		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("scaleUpIfNeeded", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		return intent;
	}

	/*
	 * 从图库中
	 */
	protected void doPickPhotoFromGallery() {

		try {
			File pictureFileDir = new File(Environment
					.getExternalStorageDirectory()
					+ "/mobibottle", "upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			UUID uuid = UUID.randomUUID();
			picFile = new File(pictureFileDir, uuid.toString() + ".jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, activity_result_pick_with_data);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an empty picFile first so the chosen image can be copied into it when
	 * REQUEST_CODE_GALLERY returns; ACTION_PICK limited to images lets the user choose one.
	 */
	private void openGallery() {
		try {
			File pictureFileDir = new File(Environment
					.getExternalStorageDirectory()
					+ "/mobibottle", "upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			UUID uuid = UUID.randomUUID();
			picFile = new File(pictureFileDir, uuid.toString() + ".jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the system crop on the file using request code activity_result_pick_with_data, so its
	 * result goes straight on to the editor.
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, activity_result_pick_with_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用照片剪辑程序
	 * 
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		// Asks the system crop for a 1:1 crop at 320 by 320, written back to the same URI through
		// EXTRA_OUTPUT, with return-data false so the result is the file rather than a bitmap
		// extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		return intent;
	}

	/**
	 * Moves each step of the avatar chain on to the next, using the request code to find the step.
	 * Crop results lead to startFeather, and the editor's result leads to the decode and the
	 * upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// A null data means the crop was cancelled, so nothing happens. Otherwise the editor is
		// started, and the downloaded avatar bitmap is then recycled whether or not the start
		// succeeded.
		case activity_result_pick_with_data:
			if (data != null) {
				try {
					startFeather();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bitMap != null && !bitMap.isRecycled()) {
						bitMap.recycle();
						bitMap = null;
					}
				}
			}
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				startCropImage();
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			if (data != null) {
				// 从剪切图片返回的数据
				String path = data.getStringExtra("image-path");
				// The CropImage activity returns the path it wrote. The step stops here unless
				// that path is present, the result is OK and photoUri is set.
				if (path == null || resultCode != RESULT_OK || photoUri == null) {
					return;
				}
				startFeather();
			}
			break;
		case REQUEST_CODE_GALLERY:
			// The chosen image's content is copied into picFile so the crop can work on a plain
			// file path. If the picker was cancelled, data is null, and the exception that follows
			// is only printed, which ends the chain.
			InputStream inputStream = null;
			try {
				inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(picFile);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case activity_result_camara_with_data:
			// When picFile is null, the fixed file upload.jpeg in the upload folder is used
			// instead; onDestroy deletes that file too.
			if (picFile == null) {
				File pictureFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/mobibottle" + File.separator + "upload");
				picFile = new File(pictureFile, "upload.jpeg");
			}
			doCropPhoto(picFile);
			break;
		case REQUEST_SET_DOING:
			if (resultCode == RESULT_OK) {
				UICore.eventTask(this, this, EXEU_RESET_DOING, "", null);
			}
			break;
		case activity_result_aviary:
			if (resultCode == RESULT_OK) {
				try {
					// The edited image has been written over picFile; it is decoded here only for
					// display, while the upload sends the file itself.
					FileInputStream in = new FileInputStream(picFile);
					BitmapFactory.Options options1 = new BitmapFactory.Options();
					options1.inPurgeable = true;
					options1.inInputShareable = true;
					// 表示缩略图大小为原始图片大小的几分之一，若该值为3，则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9
					options1.inSampleSize = 2;
					try {
						// Sets inNativeAlloc through reflection, since only some platform versions
						// have the field; where it is missing, the exception is printed and
						// decoding goes on without it.
						Class.forName("android.graphics.BitmapFactory$Options")
								.getField("inNativeAlloc")
								.setBoolean(options1, true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// With inSampleSize 2, a 600 by 600 file decodes to 300 by 300, a quarter of
					// the pixels.
					bitmapResult = new WeakReference<Bitmap>(
							BitmapFactory.decodeStream(in, null, options1));
					in.close();
					Bitmap bt = bitmapResult.get();
					avatarView.setImageBitmap(bt);
					// The upload starts only after the preview is set, and it sends picFile, not
					// the decoded bitmap.
					UICore.eventTask(this, this, set_avatar, "", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is flushed or
	 * closed here, so the caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Opens the CropImage activity on picFile's path with a 1:1 aspect and a 600 by 600 output;
	 * picFile must not be null here.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", picFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("outputX", REQUEST_WIDTH);
		intent.putExtra("outputY", REQUEST_WIDTH);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Opens the editor on photoUri and makes it write a JPEG at quality 90 to picFile, so the
	 * edited image replaces the working file. Its result comes back under activity_result_aviary.
	 */
	private void startFeather() {
		Intent newIntent = new Intent(this, FeatherActivity.class);
		newIntent.putExtra("From_Type", 1011);
		newIntent.setData(photoUri);
		newIntent.putExtra("API_KEY", "xxxxx");
		newIntent.putExtra("output", Uri.parse("file://"
				+ picFile.getAbsolutePath()));
		newIntent.putExtra("output-format",
				Bitmap.CompressFormat.JPEG.name());
		newIntent.putExtra("output-quality", 90);

		newIntent
				.putExtra("tools-vibration-disabled", true);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The size limit is the screen's shorter side divided by 0.8: for a 720 by 1280 display,
		// 720 / 0.8 gives 900.
		int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
		max_size = (int) (max_size / 0.8);
		newIntent.putExtra("max-image-size", max_size);
		newIntent.putExtra("effect-enable-borders", true);

		startActivityForResult(newIntent, activity_result_aviary);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the fallback upload.jpeg and the current picFile, and recycles the edited bitmap
		// if it is still reachable, so a finished screen leaves no temporary image behind.
		try {
			File uploadFileDir = new File(Environment
					.getExternalStorageDirectory()
					+ "/mobibottle", "upload");
			File file = new File(uploadFileDir, "upload.jpeg");
			if (file.exists()) {
				file.delete();
			}
			if (picFile != null && picFile.exists()) {
				picFile.delete();
			}
			if (bitmapResult != null && bitmapResult.get() != null
					&& !bitmapResult.get().isRecycled()) {
				bitmapResult.get().recycle();
				bitmapResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the server logout POST on a new thread and ignores its result. At the same time it
	 * queues the logout task, which clears the local session about 500 ms later. The thread reads
	 * the uid and token only when it runs, not when it is created.
	 */
	private void logoutforBackground() {
		try {
			Thread loginThread = new Thread() {
				@Override
				public void run() {
					String url = "https://203.0.113.10/openapi/logout.json";
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap
							.put("login_uid",
									String.valueOf(AppContext.getInstance()
											.getLogin_uid())); // 登录用户的ID
					paramsMap.put("login_token", AppContext.getInstance()
							.getLogin_token());
					HttpUtils.doPost(SettingActivity.this, url, paramsMap);
				}
			};
			loginThread.start();
			UICore.eventTask(this, this, logout, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

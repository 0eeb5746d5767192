package com.veldatra.bottle.ui;

import android.content.ActivityNotFoundException;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.umeng.analytics.MobclickAgent;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Set the avatar and nickname, after registering or from a task or a home tip: pick an avatar (camera or
 * gallery, cropped) and a nickname, then send them.
 */
public class SetAvatarAndNameActivity extends BasicActivity implements BasicUIEvent, View.OnClickListener,
		Handler.Callback {

	private static final int REQUEST_CODE_TAKE_PICTURE = 491;
	private static final int REQUEST_CODE_GALLERY = 492;
	private static final int REQUEST_CODE_CROP_IMAGE = 493;
	private static final int REQUEST_WIDTH = 600;

	private final int choose_avatar = 1;
	private final int set_avatar_nickname = 2;
	private final int set_success = 3;
	private final int set_error = 4;

	private ImageView avatarView;
	private EditText nicknameView;
	private Button doneView;
	private Handler handler;

	private File picFile;
	private boolean avatarChosen;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		setContentView(R.layout.set_avatar_nickname);
		initWidget();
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
		avatarView = (ImageView) findViewById(R.id.set_avatar_image);
		avatarView.setOnClickListener(this);
		nicknameView = (EditText) findViewById(R.id.set_avatar_nickname_edit);
		doneView = (Button) findViewById(R.id.set_avatar_done);
		doneView.setOnClickListener(this);
		// the avatar and nickname the user has now
		LoginUserInfoEntry userEntry = new LoginUserInfoTable().getLoginUserInfo(AppContext.getInstance().getLogin_uid());
		if (userEntry != null) {
			if (!TextUtils.isEmpty(userEntry.getNickname())) {
				nicknameView.setText(userEntry.getNickname());
			}
			if (!TextUtils.isEmpty(userEntry.getAvatar())) {
				imageLoader.displayImage(userEntry.getAvatar(), avatarView, Utility.getOptions_big_avatar(),
						Utility.getImageLoadingListenerInstance());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == avatarView) {
			chooseAction(new String[] { getString(R.string.expand_edit_take_photo),
					getString(R.string.expand_edit_choose_photo) }, choose_avatar);
		} else if (v == doneView) {
			nickname = nicknameView.getText().toString().trim();
			if (nickname.equals("")) {
				onToast(getString(R.string.login_txt_reset_error));
			} else {
				UICore.eventTask(this, this, set_avatar_nickname, "", null);
			}
		}
	}

	@Override
	public void doSelectChooseEvent(int which, int chooseType) {
		if (chooseType == choose_avatar) {
			if (which == 0) {
				takePicture();
			} else {
				openGallery();
			}
		}
	}

	private File newPicFile() {
		File uploadFileDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			uploadFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle" + File.separator + "upload");
		} else {
			uploadFileDir = new File(getFilesDir() + "/mobibottle" + File.separator + "upload");
		}
		if (!uploadFileDir.exists()) {
			uploadFileDir.mkdirs();
		}
		return new File(uploadFileDir, UUID.randomUUID().toString() + ".jpeg");
	}

	private void takePicture() {
		try {
			picFile = newPicFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openGallery() {
		try {
			picFile = newPicFile();
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				startCropImage();
			}
			break;
		case REQUEST_CODE_GALLERY:
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				try {
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					try {
						OutputStream fileOutputStream = new FileOutputStream(picFile);
						try {
							SettingActivity.copyStream(inputStream, fileOutputStream);
						} finally {
							fileOutputStream.close();
						}
					} finally {
						inputStream.close();
					}
					startCropImage();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(picFile.getPath(), options);
				if (bitmap != null) {
					avatarView.setImageBitmap(bitmap);
					avatarChosen = true;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case set_avatar_nickname:
			setAvatarAndNickname();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the nickname, and the avatar when one was picked.
	 */
	private void setAvatarAndNickname() {
		String url = "https://203.0.113.10/openapi/set_avatar_nickname.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("nickname", nickname);
		HashMap<String, File> filesMap = new HashMap<String, File>();
		if (avatarChosen) {
			filesMap.put("pic", picFile);
		}
		try {
			String result = HttpUtils.post(url, paramsMap, filesMap);
			if (result == null) {
				Message msg = Message.obtain(handler, set_error, getString(R.string.error_data));
				handler.sendMessage(msg);
				return;
			}
			JSONObject resultObj = new JSONObject(result).getJSONObject("results");
			if (resultObj.getInt("success") == 1) {
				getLoginUserInfo();
				Message msg = Message.obtain(handler, set_success, resultObj.getString("successmsg"));
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain(handler, set_error, resultObj.getString("errmsg"));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler, set_error, getString(R.string.error_data));
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads the logged-in user's info again, so the new avatar and nickname are saved for the other screens.
	 */
	private void getLoginUserInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_loginuser_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				LoginUserInfo loginUserInfo = new Gson().fromJson(result, LoginUserInfo.class);
				if (loginUserInfo != null && loginUserInfo.getResults() != null
						&& loginUserInfo.getResults().getAuthok() == 1) {
					LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
					loginUserInfoTable.deleteLoginUserInfoById(AppContext.getInstance().getLogin_uid());
					loginUserInfoTable.saveLoginUserInfo(loginUserInfo.getLoginuser_info(),
							AppContext.getInstance().getLogin_uid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case set_success:
			onToast((String) msg.obj);
			// right after registering the home screen is not open yet: go there; otherwise back to the caller
			SharedPreferences app_first_initfig = getSharedPreferences(StartActivity.PREFS_NAME, 0);
			if (!app_first_initfig.getBoolean(StartActivity.HOME_ACTIVITY_START, false)) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case set_error:
			onToast((String) msg.obj);
			break;
		default:
			break;
		}
		return false;
	}
}

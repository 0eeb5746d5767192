/*
 * Lets the logged-in user view and edit education settings: a study status picked from a menu, and
 * a list of schools that can be added or deleted. Each user action calls UICore.eventTask with a
 * message code, which reaches execute; execute's methods make the HTTP call and post the outcome
 * to handler, whose handleMessage updates toasts, the status label and the list. The chosen status
 * waits in the shared paramsMap field until confirm sends it. After an add or delete succeeds, the
 * cached login user row is re-fetched and the school list is reloaded through the same init task.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.EducationInfo;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.SchoolEntry;
import com.veldatra.bottle.domain.SchoolInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SettingEducationActivity extends BasicActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener {

	/********************************************************************************/
	// private
	private Handler handler;

	private RelativeLayout statusLayout;
	private TextView statusView;
	private EditText editView;
	private ImageView addView;
	private ListView listView;

	/**
	 * Replaced each time init_school_info is handled; SchoolAdapter reads this field directly, so
	 * it must be non-null before an adapter is set.
	 */
	private List<SchoolEntry> schoolList;

	/**
	 * Status text from the server. initEducationInfo writes it before posting init_school_info,
	 * and handleMessage shows it only when it is not null.
	 */
	private String status;

	// parameter
	private HashMap<String, String> paramsMap;

	/********************************************************************************/
	// final
	private final int init_school_info = 1;
	/**
	 * These codes serve both as execute task ids and as Message.what values; error is only ever
	 * posted to the handler, never passed to execute.
	 */
	private final int error = 2;
	private final int set_school = 3;
	private final int add_school = 4;
	private final int delete_school = 5;

	/**
	 * Menu labels in display order; doStatusAction turns the chosen index into the code sent to
	 * the server.
	 */
	private String[] statuses;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.setting_education);
		handler = new Handler(this);
		statuses = new String[] {
				getString(R.string.setting_education_primary),
				getString(R.string.setting_education_junior),
				getString(R.string.setting_education_senior),
				getString(R.string.setting_education_college),
				getString(R.string.setting_education_graduated),
				getString(R.string.setting_education_others) };
		// Starts without a "status" entry, which is what makes confirm refuse until a choice is
		// made in this session.
		paramsMap = new HashMap<String, String>();
		initWidget();
		// Loads the current education info only after initWidget, because handleMessage writes to
		// statusView and listView.
		UICore.eventTask(this, this, init_school_info, "", null);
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

		LoginUserInfoTable table = new LoginUserInfoTable();

		LoginUserInfoEntry entry = table.getLoginUserInfo(AppContext
				.getInstance().getLogin_uid());

		// A value of 1 hides the tip banner; any other value shows it with the stored tip text.
		if (entry.getBasicinfo_fullfill() == 1) {
			((LinearLayout) findViewById(R.id.setting_basic_tips_layout))
					.setVisibility(View.GONE);
		} else {
			((LinearLayout) findViewById(R.id.setting_basic_tips_layout))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_profile_tips)).setText(entry
					.getBasicinfo_tip());
		}

		ImageView img_head = (ImageView) findViewById(R.id.iv_author_photo);

		String avatar = table.getLoginUserInfo(
				AppContext.getInstance().getLogin_uid()).getAvatar();

		// An avatar is loaded only when the stored URL is non-empty; otherwise the layout's own
		// image stays.
		if (TextUtil.notEmpty(avatar)) {
			imageLoader.displayImage(avatar, img_head,
					Utility.getOptions_avatar(),
					Utility.getImageLoadingListenerInstance());
		}

		statusLayout = (RelativeLayout) findViewById(R.id.setting_education_status_layout);
		statusLayout.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.setting_education_status_value);
		addView = (ImageView) findViewById(R.id.setting_education_add);
		addView.setOnClickListener(this);
		editView = (EditText) findViewById(R.id.setting_education_edit);
		editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL is the action id for the Enter key. An empty entry shows a toast and
				// consumes the event, while a non-empty one starts add_school and returns false so
				// default key handling still runs.
				if (actionId == EditorInfo.IME_NULL) {
					if (editView.getText().toString().trim().equals("")) {
						onToast(getString(R.string.setting_school_search_error));
						return true;
					} else {
						UICore.eventTask(SettingEducationActivity.this,
								SettingEducationActivity.this, add_school, "",
								null);
					}
				}
				return false;
			}
		});
		listView = (ListView) findViewById(R.id.setting_education_list);
	}

	public void back(View v) {
		finish();
	}

	public void confirm(View v) {
		// A status reported by the server is not copied into paramsMap, so nothing is sent until
		// the user picks one from the menu.
		if (!paramsMap.containsKey("status")) {
			onToast(getString(R.string.setting_education_status_error));
		} else {
			UICore.eventTask(this, this, set_school, "", null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == statusLayout) {
			doStatusAction();
		} else if (v == addView) {
			if (editView.getText().toString().trim().equals("")) {
				onToast(getString(R.string.setting_school_search_error));
			} else {
				UICore.eventTask(this, this, add_school, "", null);
			}
		}
	}

	private void doStatusAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = statuses;

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						int _which;
						// Maps menu index to server code: the last item becomes 0 and every other
						// item shifts up by one. For example, index 0 sends "1", index 4 sends "5"
						// and index 5 sends "0".
						if (which == statuses.length - 1) {
							_which = 0;
						} else {
							_which = which + 1;
						}
						paramsMap.put("status", String.valueOf(_which));
						// The label uses the raw menu index, not the mapped code.
						statusView.setText(statuses[which]);
					}
				}).create();

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void execute(int mes, Object obj) {
		// obj is only used for delete_school, where it carries the school id as a String.
		switch (mes) {
		case init_school_info:
			initEducationInfo();
			break;
		case set_school:
			setEducationInfo();
			break;
		case add_school:
			addSchool();
			break;
		case delete_school:
			deleteSchool((String) obj);
			break;
		default:
			break;
		}
	}

	private void addSchool() {
		String url = "https://203.0.113.1/openapi/add_school_info.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// The school name is the trimmed edit text at the moment the task runs.
		paramsMap.put("school", editView.getText().toString().trim());

		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			// A null response posts nothing; a success value of 0 posts the server's errmsg as an
			// error.
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					// Re-fetches the login user row before reporting success, so the local table
					// is updated before the list reloads.
					getLoginUserInfo();
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, add_school,
							successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any network or parse failure is shown as the exception's text.
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_school_info:
			// The object is the school list posted by initEducationInfo; if it is null, no new
			// adapter is set and the list keeps its previous content.
			schoolList = (List<SchoolEntry>) msg.obj;
			if (status != null) {
				statusView.setText(status);
			}
			if (schoolList != null) {
				SchoolAdapter adapter = new SchoolAdapter();
				listView.setAdapter(adapter);
			}
			break;
		case error:
			String errmsg = (String) msg.obj;
			onToast(errmsg);
			break;
		case set_school:
			String setschool = (String) msg.obj;
			onToast(setschool);
			break;
		case add_school:
			String addschool = (String) msg.obj;
			onToast(addschool);
			// A successful add starts a fresh init_school_info task, so the list and status are
			// reloaded from the server.
			UICore.eventTask(this, this, init_school_info, "", null);
			break;
		case delete_school:
			String deleteschool = (String) msg.obj;
			onToast(deleteschool);
			UICore.eventTask(this, this, init_school_info, "", null);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Adapter over the live schoolList field; a new instance is set after every reload instead of
	 * notifying an existing one.
	 */
	public class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, and the delete listener is set again on every bind, so a
			// reused row gets the id of its current entry.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.setting_listitem, null);
			}
			TextView school = (TextView) convertView
					.findViewById(R.id.setting_listitem_name);
			ImageView add = (ImageView) convertView
					.findViewById(R.id.setting_listitem_image);

			final SchoolEntry entry = schoolList.get(position);

			// A null entry leaves the recycled row's old text and listener in place.
			if (entry != null) {
				school.setText(entry.getSchool());

				add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The numeric id travels as a String in eventTask's obj and is cast back
						// in execute.
						int schoolid = entry.getSchoolid();
						UICore.eventTask(SettingEducationActivity.this,
								SettingEducationActivity.this, delete_school,
								"", String.valueOf(schoolid));
					}
				});

			}
			return convertView;

		}

	}

	private void initEducationInfo() {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.1/openapi/get_edu_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());

		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				SchoolInfo info = gson.fromJson(result, SchoolInfo.class);
				// When authok is 0, the server error is posted. Otherwise status is stored in the
				// field before the list is posted, so handleMessage sees both. Exceptions and a
				// null response are only logged or ignored, and nothing is posted for them.
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info
							.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					EducationInfo eduInfo = info.getEdu_info();
					status = eduInfo.getStatus();
					handler.sendMessage(Message.obtain(handler, init_school_info,
							eduInfo.getMyschools_list()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteSchool(String schoolid) {
		String url = "https://203.0.113.1/openapi/delete_school_info.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// schoolid is the stringified id passed from the row's click.
		paramsMap.put("schoolid", schoolid);

		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					getLoginUserInfo();
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, delete_school,
							successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}

	private void setEducationInfo() {
		String url = "https://203.0.113.1/openapi/set_edu_info.json";
		// Adds credentials to the shared field map, so the posted form carries them together with
		// "status".
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());

		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					// Refreshes the cached user row before the success message is posted, as in
					// addSchool.
					getLoginUserInfo();
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, set_school,
							successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}

	private void getLoginUserInfo() {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.1/openapi/get_loginuser_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				LoginUserInfo loginUserInfo = gson.fromJson(result,
						LoginUserInfo.class);
				// Only an authok of 1 touches the local table. Any existing row for this uid is
				// deleted before the fresh info is saved; failures are only printed.
				if (loginUserInfo.getResults().getAuthok() == 1) {
					LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
					if (loginUserInfoTable.getLoginUserInfo(AppContext
							.getInstance().getLogin_uid()) != null) {
						loginUserInfoTable
								.deleteLoginUserInfoById(AppContext
										.getInstance().getLogin_uid());
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo
								.getLoginuser_info(), AppContext.getInstance()
								.getLogin_uid());
					} else {
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo
								.getLoginuser_info(), AppContext.getInstance()
								.getLogin_uid());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 (Activity.RESULT_CANCELED) from any returning activity reloads the
		// education info.
		if (resultCode == 0) {
			UICore.eventTask(this, this, init_school_info, "", null);
		}
	}

}

/*
 * Shows and edits the logged-in user's basic profile: name, home, birth and work places, birthday,
 * career, relationship status and blood type. onCreate queues an init_basic_info task through
 * UICore.eventTask, whose execute callback runs initBasicInfo. initBasicInfo fetches the profile
 * into entry and posts a handler message, and updateUI then fills the views. Edits from dialogs,
 * the date picker and the city and career picker screens are collected in paramsMap. On save,
 * setBasicInfo adds any untouched field from entry, posts the form, refreshes the cached login row
 * and posts set_basic_info, which reloads the profile.
 */
package com.veldatra.bottle.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.BasicInfoEntry;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.UserBasicInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingBasicActivity extends BasicActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {

	/**
	 * Handler message codes and picker request/result codes share one int space, so each value
	 * must stay distinct; init_basic_info and set_basic_info serve both as UICore task codes and
	 * as handler message codes.
	 */
	private final int init_basic_info = 1;
	private final int error = 2;
	/**
	 * 3, 4 and 5 are sent to the city picker as its "resultCode" extra and as the request code;
	 * onActivityResult switches on the result code the picker returns.
	 */
	private final int result_code_residecity = 3;
	private final int result_code_birthcity = 4;
	private final int result_code_workcity = 5;
	private final int set_basic_info = 6;
	private final int result_code_career = 7;

	/**
	 * Created in onCreate with this activity as callback, so background results reach
	 * handleMessage on the thread that built it.
	 */
	private Handler handler;
	private RelativeLayout resideLayout, birthcityLayout, workcityLayout,
			careerLayout, statusLayout, bloorLayout, birthdayLayout;
	private EditText nameView;
	private TextView resideView, birthcityView, workcityView, careerView,
			statusView, bloorView, birthdayView, loginAccountView,
			loginEmailView;
	private ImageView backView, confirmView;
	/**
	 * Last profile returned by the server; null until the first load succeeds, and setBasicInfo
	 * does nothing while it is null.
	 */
	private BasicInfoEntry entry;
	/**
	 * Labels shown in the blood-type menu; the chosen label itself is sent as the "blood" field.
	 */
	private String[] bloor = new String[] { "AB", "A", "B", "O" };
	/**
	 * Filled in onCreate, because getString needs the created activity; index 0 maps to marry
	 * value 1 and index 1 to marry value 2.
	 */
	private String[] status;
	/**
	 * Starting date for the birthday picker: today's date at first, then the last date the user
	 * picked. The month is zero-based, as in Calendar.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Pending edits keyed by the POST field names of set_basic_info. It is never cleared, so edits
	 * stay through later saves until the activity ends.
	 */
	private HashMap<String, String> paramsMap;
	/**
	 * Cached login row from LoginUserInfoTable, read to decide whether the profile-completion tip
	 * is shown.
	 */
	private LoginUserInfoEntry userEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_basic);
		this.handler = new Handler(this);
		initWidget();

		// Seeds the date picker with today, not with the stored birthday.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		status = new String[] { getString(R.string.setting_basic_status_single),
				getString(R.string.setting_basic_status_nosingle) };
		paramsMap = new HashMap<String, String>();
		// The first load runs only after initWidget has bound every view that updateUI writes to.
		UICore.eventTask(this, this, init_basic_info, "", null);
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

	/**
	 * Binds views and click listeners and shows the completion tip from the local login table
	 * before any network data arrives.
	 */
	private void initWidget() {
		LoginUserInfoTable table = new LoginUserInfoTable();
		userEntry = table
				.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
// A fullfill value of 1 hides the tip row; any other value shows it with the server-supplied tip
// text.
if (userEntry.getBasicinfo_fullfill() == 1) {
    ((LinearLayout)findViewById(R.id.setting_basic_tips_layout)).setVisibility(View.GONE);
} else {
    ((LinearLayout)findViewById(R.id.setting_basic_tips_layout)).setVisibility(View.VISIBLE);
    ((TextView)findViewById(R.id.tv_profile_tips)).setText(userEntry.getBasicinfo_tip());
}
		ImageView img_head = (ImageView)findViewById(R.id.iv_author_photo);
		String avatar = table
		.getLoginUserInfo(AppContext.getInstance().getLogin_uid()).getAvatar();
		
		// The avatar is requested only when a URL is stored, so an empty value leaves the layout's
		// default image.
		if(TextUtil.notEmpty(avatar)) {
			imageLoader.displayImage(avatar, img_head, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
		}
		
		nameView = (EditText) findViewById(R.id.setting_basic_name);
		nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// actionId 0 is EditorInfo.IME_NULL, which comes with the Enter key, so pressing
				// Enter in the name field saves the whole form. Returning false keeps the default
				// key handling.
				if(actionId == 0) {
					UICore.eventTask(SettingBasicActivity.this, SettingBasicActivity.this, set_basic_info, "", null);
				}
				return false;
			}
		});
		resideLayout = (RelativeLayout) findViewById(R.id.setting_basic_reside_layout);
		resideLayout.setOnClickListener(this);
		resideView = (TextView) findViewById(R.id.setting_basic_reside_value);
		
		birthcityLayout = (RelativeLayout) findViewById(R.id.setting_basic_birthcity_layout);
		birthcityLayout.setOnClickListener(this);
		birthcityView = (TextView) findViewById(R.id.setting_basic_birthcity_value);
		
		workcityLayout = (RelativeLayout) findViewById(R.id.setting_basic_workcity_layout);
		workcityLayout.setOnClickListener(this);
		workcityView = (TextView) findViewById(R.id.setting_basic_workcity_value);
		
		birthdayLayout = (RelativeLayout) findViewById(R.id.setting_basic_birthday_layout);
		birthdayLayout.setOnClickListener(this);
		birthdayView = (TextView) findViewById(R.id.setting_basic_birthday_value);
		
		careerLayout = (RelativeLayout) findViewById(R.id.setting_basic_career_layout);
		careerLayout.setOnClickListener(this);
		careerView = (TextView) findViewById(R.id.setting_basic_career_value);
		
		statusLayout = (RelativeLayout) findViewById(R.id.setting_basic_status_layout);
		statusLayout.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.setting_basic_status_value);
		
		bloorLayout = (RelativeLayout) findViewById(R.id.setting_basic_bloor_layout);
		bloorLayout.setOnClickListener(this);
		bloorView = (TextView) findViewById(R.id.setting_basic_bloor_value);
		
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		confirmView = (ImageView) findViewById(R.id.topbar_confirm);
		confirmView.setOnClickListener(this);
		
		loginAccountView = (TextView) findViewById(R.id.setting_basic_username_value);
		loginEmailView = (TextView) findViewById(R.id.setting_basic_email_value);
		
	}

	/**
	 * A new dialog is built on each tap so it opens on the current mYear, mMonth and mDay.
	 */
	private Dialog createTimePickerDialog() {
		return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Keeps the choice so the next dialog opens on it, then stores the date with a
			// one-based month. For example, year 1990, monthOfYear 2, day 5 gives birthmonth "3",
			// birthday "5" and the text "1990-03-05".
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			paramsMap.put("birthyear", String.valueOf(mYear));
			paramsMap.put("birthmonth", String.valueOf(mMonth + 1));
			paramsMap.put("birthday", String.valueOf(mDay));
			String time = new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1 < 10) ? "0" : "").append(mMonth + 1).append('-')
					.append((mDay < 10) ? "0" : "").append(mDay).toString();
			updateToDisplay(time);
		}
	};

	private void updateToDisplay(String time) {
		birthdayView.setText(time);
	}

	/**
	 * Joins the non-null parts with single spaces and skips nulls without leaving gaps, so ("A",
	 * null, "C") gives "A C" and three nulls give "".
	 */
	private String joinPlace(String first, String second, String third) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { first, second, third }) {
			if (part != null) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * Shows the form, rereads the cached login row for the tip, then copies entry into the views;
	 * if entry is null only the tip is refreshed.
	 */
	private void updateUI() {
		findViewById(R.id.setting_basic_layout).setVisibility(View.VISIBLE);
		LoginUserInfoTable table = new LoginUserInfoTable();
		userEntry = table
				.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
		if (userEntry.getBasicinfo_fullfill() == 1) {
			((LinearLayout)findViewById(R.id.setting_basic_tips_layout)).setVisibility(View.GONE);
		} else {
			((LinearLayout)findViewById(R.id.setting_basic_tips_layout)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_profile_tips)).setText(userEntry.getBasicinfo_tip());
		}
		if (entry != null) {
			// The name row is hidden once the server has a nickname, and setBasicInfo then sends
			// that stored nickname instead of the field text.
			if(TextUtil.notEmpty(entry.getNickname())) {
				((RelativeLayout)findViewById(R.id.setting_basic_name_layout)).setVisibility(View.GONE);
			} else {
				((RelativeLayout)findViewById(R.id.setting_basic_name_layout)).setVisibility(View.VISIBLE);
			}
			// When language is 1 places read country, province, city; otherwise city, province,
			// country. onActivityResult uses the same orders.
			if (AppContext.language == 1) {
				resideView.setText(new StringBuilder().append(
						entry.getResidecountry()).append(" ")
						.append(entry.getResideprovince()).append(" ")
						.append(entry.getResidecity()));
				birthcityView.setText(new StringBuilder().append(
						entry.getBirthcountry()).append(" ")
						.append(entry.getBirthprovince()).append(" ")
						.append(entry.getBirthcity()));
				workcityView.setText(new StringBuilder().append(
						entry.getWorkcountry()).append(" ")
						.append(entry.getWorkprovince()).append(" ")
						.append(entry.getWorkcity()));
			} else {
				resideView.setText(new StringBuilder().append(
						entry.getResidecity()).append(" ")
						.append(entry.getResideprovince()).append(" ")
						.append(entry.getResidecountry()));
				birthcityView.setText(new StringBuilder().append(
						entry.getBirthcity()).append(" ")
						.append(entry.getBirthprovince()).append(" ")
						.append(entry.getBirthcountry()));
				workcityView.setText(new StringBuilder().append(
						entry.getWorkcity()).append(" ")
						.append(entry.getWorkprovince()).append(" ")
						.append(entry.getWorkcountry()));
			}
			careerView.setText(entry.getCareer_subclass());
			// Marry 1 and 2 pick the two status labels; any other value leaves whatever text the
			// view already had.
			if (entry.getMarry() == 1) {
				statusView.setText(getString(R.string.setting_basic_status_single));
			} else if (entry.getMarry() == 2) {
				statusView.setText(getString(R.string.setting_basic_status_nosingle));
			}
			bloorView.setText(entry.getBlood());
			// The stored birth month is already one-based, so only zero-padding is added here:
			// month 3 and day 5 give "1990-03-05".
			birthdayView.setText(new StringBuilder().append(
					entry.getBirthyear()).append("-")
					.append((entry.getBirthmonth() < 10) ? "0" : "")
					.append(entry.getBirthmonth()).append('-')
					.append((entry.getBirthday() < 10) ? "0" : "")
					.append(entry.getBirthday()));
			loginAccountView.setText(entry.getLogin_user());
			loginEmailView.setText(entry.getLogin_email());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// init_basic_info redraws from entry; error toasts the server message; set_basic_info
		// queues a reload so the form shows the saved data, then toasts the success text.
		switch (msg.what) {
		case init_basic_info:
			updateUI();
			break;
		case error:
			onToast((String)msg.obj);
			break;
		case set_basic_info:
			UICore.eventTask(this, this, init_basic_info, "", null);
			onToast((String)msg.obj);
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_basic_info:
			initBasicInfo();
			break;
		case set_basic_info:
			setBasicInfo();
			break;
		}
	}

	/**
	 * GETs the profile with the session's uid and token. authok 0 posts the server error;
	 * otherwise entry is replaced and a redraw is requested. A null body or any exception posts
	 * nothing, so the form stays hidden and unchanged.
	 */
	private void initBasicInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_basic_info.json");
		
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				UserBasicInfo info = gson.fromJson(result, UserBasicInfo.class);
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					entry = info.getBasic_info();
					handler.sendEmptyMessage(init_basic_info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the full form from paramsMap edits, with unchanged fields taken from entry, and POSTs
	 * it. Results go to the handler as error or set_basic_info; a null body or an exception posts
	 * nothing.
	 */
	private void setBasicInfo() {
		String url = "https://203.0.113.10/openapi/set_basic_info.json";
		if (entry == null) {
			return;
		}
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance()
				.getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// A nickname already on the server wins over the text field.
		if(TextUtil.notEmpty(entry.getNickname())) {
			paramsMap.put("nickname", entry.getNickname());
		} else {
			paramsMap.put("nickname", nameView.getText().toString().trim());
		}
		// Each containsKey check keeps a value the user picked this session and fills only missing
		// fields from entry, so the server always gets every field.
		if (!paramsMap.containsKey("residecountry"))
			paramsMap.put("residecountry", entry.getResidecountry());
		if (!paramsMap.containsKey("birthcountry"))
			paramsMap.put("birthcountry", entry.getBirthcountry());
		if (!paramsMap.containsKey("workcountry"))
			paramsMap.put("workcountry", entry.getWorkcountry());
		if (!paramsMap.containsKey("resideprovince"))
			paramsMap.put("resideprovince", entry.getResideprovince());
		if (!paramsMap.containsKey("birthprovince"))
			paramsMap.put("birthprovince", entry.getBirthprovince());
		if (!paramsMap.containsKey("workprovince"))
			paramsMap.put("workprovince", entry.getWorkprovince());
		if (!paramsMap.containsKey("residecity"))
			paramsMap.put("residecity", entry.getResidecity());
		if (!paramsMap.containsKey("birthcity"))
			paramsMap.put("birthcity", entry.getBirthcity());
		if (!paramsMap.containsKey("workcity"))
			paramsMap.put("workcity", entry.getWorkcity());
		if (!paramsMap.containsKey("birthyear"))
			paramsMap.put("birthyear", String.valueOf(entry.getBirthyear()));
		if (!paramsMap.containsKey("birthmonth"))
			paramsMap.put("birthmonth", String.valueOf(entry.getBirthmonth()));
		if (!paramsMap.containsKey("birthday"))
			paramsMap.put("birthday", String.valueOf(entry.getBirthday()));
		if (!paramsMap.containsKey("career_class"))
			paramsMap.put("career_class", entry.getCareer_class());
		if (!paramsMap.containsKey("career_subclass"))
			paramsMap.put("career_subclass", entry.getCareer_subclass());
		if (!paramsMap.containsKey("career_classid"))
			paramsMap.put("career_classid",
					String.valueOf(entry.getCareer_classid()));
		if (!paramsMap.containsKey("career_subclassid"))
			paramsMap.put("career_subclassid",
					String.valueOf(entry.getCareer_subclassid()));
		if (!paramsMap.containsKey("marry"))
			paramsMap.put("marry", String.valueOf(entry.getMarry()));
		if (!paramsMap.containsKey("blood"))
			paramsMap.put("blood", entry.getBlood());
		if (!paramsMap.containsKey("residecityid"))
			paramsMap.put("residecityid",
					String.valueOf(entry.getResidecityid()));
		if (!paramsMap.containsKey("birthcityid"))
			paramsMap.put("birthcityid", String.valueOf(entry.getBirthcityid()));
		if (!paramsMap.containsKey("workcityid"))
			paramsMap.put("workcityid", String.valueOf(entry.getWorkcityid()));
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
					// 更新login用户信息
					getLoginUserInfo();
					// The local login row is refreshed before the success message is posted, so
					// the reload it starts reads the new fullfill and tip values in updateUI.
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, set_basic_info, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GETs the login user record and, only when authok is 1, writes it into LoginUserInfoTable for
	 * the current uid, replacing any existing row. Other responses and any exception leave the
	 * table as it was.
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
				Gson gson = new Gson();
				LoginUserInfo loginUserInfo = gson.fromJson(result,
						LoginUserInfo.class);
				if (loginUserInfo.getResults().getAuthok() == 1) {
					LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
					if (loginUserInfoTable
							.getLoginUserInfo(AppContext.getInstance()
									.getLogin_uid()) != null) {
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
		// A cancelled picker that returns no Intent changes nothing. Any result code other than 7
		// is read as a place pick.
		if (data != null) {
			if (resultCode != result_code_career) {
				String city = data.getStringExtra("city");
				String province = data.getStringExtra("province");
				String country = data.getStringExtra("country");
				int cityid = data.getIntExtra("cityid", 0);
				// Each part is stored only when the picker returned it. Codes 3 and 4 select the
				// reside and birth keys, and every other code writes the work keys.
				if (country != null) {
					if (resultCode == result_code_residecity) {
						paramsMap.put("residecountry", country);
					} else if (resultCode == result_code_birthcity) {
						paramsMap.put("birthcountry", country);
					} else {
						paramsMap.put("workcountry", country);
					}
				}
				if (province != null) {
					if (resultCode == result_code_residecity) {
						paramsMap.put("resideprovince", province);
					} else if (resultCode == result_code_birthcity) {
						paramsMap.put("birthprovince", province);
					} else {
						paramsMap.put("workprovince", province);
					}
				}
				if (city != null) {
					if (resultCode == result_code_residecity) {
						paramsMap.put("residecity", city);
						paramsMap.put("residecityid", String.valueOf(cityid));
					} else if (resultCode == result_code_birthcity) {
						paramsMap.put("birthcity", city);
						paramsMap.put("birthcityid", String.valueOf(cityid));
					} else {
						paramsMap.put("workcity", city);
						paramsMap.put("workcityid", String.valueOf(cityid));
					}
				}
				// Stores the city id again even when no city came back. With code 3 and no
				// "cityid" extra this writes residecityid "0", then updates the label with the
				// nulls skipped.
				switch (resultCode) {
				case result_code_residecity:
					paramsMap.put("residecityid", String.valueOf(cityid));
					if (AppContext.language == 1) {
						resideView.setText(joinPlace(country, province, city));
					} else {
						resideView.setText(joinPlace(city, province, country));
					}
					break;
				case result_code_birthcity:
					paramsMap.put("birthcityid", String.valueOf(cityid));
					if (AppContext.language == 1) {
						birthcityView.setText(joinPlace(country, province, city));
					} else {
						birthcityView.setText(joinPlace(city, province, country));
					}
					break;
				case result_code_workcity:
					paramsMap.put("workcityid", String.valueOf(cityid));
					if (AppContext.language == 1) {
						workcityView.setText(joinPlace(country, province, city));
					} else {
						workcityView.setText(joinPlace(city, province, country));
					}
					break;
				}
			} else {
				// Career picks are stored as a whole, even when an extra is missing, and only the
				// subclass name is shown.
				String career_class = data.getStringExtra("career_class");
				String career_subclass = data.getStringExtra("career_subclass");
				int career_classid = data.getIntExtra("career_classid", 0);
				int career_subclassid = data.getIntExtra("career_subclassid", 0);
				paramsMap.put("career_class", career_class);
				paramsMap.put("career_subclass", career_subclass);
				paramsMap.put("career_classid", String.valueOf(career_classid));
				paramsMap.put("career_subclassid",
						String.valueOf(career_subclassid));

				careerView.setText(career_subclass);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Back closes without saving, so edits held only in paramsMap are lost.
		if (v == backView) {
			finish();
		} else if(v == confirmView) {
			// The confirm button and Enter in the name field both start the same save task.
			UICore.eventTask(this, this, set_basic_info, "", null);
		} else if(v == birthdayLayout) {
			createTimePickerDialog().show();
		} else if(v == birthcityLayout) {
			Intent intent = new Intent(SettingBasicActivity.this,
					SearchCityActivity.class);
			intent.putExtra("resultCode", result_code_birthcity);
			intent.putExtra("title",
					getString(R.string.setting_select_birthcity));
			// The request code matches the "resultCode" extra given to the picker.
			startActivityForResult(intent, result_code_birthcity);
		} else if(v == resideLayout) {
			Intent intent = new Intent(SettingBasicActivity.this,
			SearchCityActivity.class);
			intent.putExtra("resultCode", result_code_residecity);
			intent.putExtra("title",
			getString(R.string.setting_select_residecity));
			startActivityForResult(intent, result_code_residecity);
		} else if(v == workcityLayout) {
			Intent intent = new Intent(SettingBasicActivity.this,
			SearchCityActivity.class);
			intent.putExtra("resultCode", result_code_workcity);
			intent.putExtra("title",
			getString(R.string.setting_select_workcity));
			startActivityForResult(intent, result_code_workcity);
		} else if(v == statusLayout) {
			doStatusAction();
		} else if(v == bloorLayout) {
			doBloorAction();
		} else if(v == careerLayout) {
			Intent intent = new Intent(SettingBasicActivity.this,
			SelectCareerActivity.class);
			intent.putExtra("resultCode", result_code_career);
			startActivityForResult(intent, result_code_career);
		}
	}
	
	private void doStatusAction() {
		// Wraps the activity in the light platform theme so the menu dialog is styled with it.
		final Context dialogContext = new ContextThemeWrapper( this, android.R.style.Theme_Light );
		
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(status, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			    
			    // The menu index is shifted by one into the marry code, so 0 gives "1" and 1 gives
			    // "2", matching updateUI's mapping.
			    paramsMap.put("marry", String.valueOf(which + 1));
			    statusView.setText(status[which]);
			}
		})
		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void doBloorAction() {
		final Context dialogContext = new ContextThemeWrapper( this, android.R.style.Theme_Light );
		
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(bloor, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			    
			    // The blood-type label itself is sent; for example, index 1 stores "A".
			    paramsMap.put("blood", bloor[which]);
			    bloorView.setText(bloor[which]);
			}
		})
		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
}

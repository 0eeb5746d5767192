/*
 * Manages the signed-in user's list of companies: it loads the list from the server into a
 * ListView, adds the name typed in the edit field, and deletes a company when its row icon is
 * tapped. Work is started by passing a request code to UICore.eventTask. execute maps that code to
 * one of the network methods. Those methods post the result back to the Handler created in
 * onCreate, which handles it in handleMessage. After a successful add or delete, the stored
 * login-user record is refreshed, and a success message reloads the whole list, so the screen
 * always shows the server's view.
 */
package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.CompanyEntry;
import com.veldatra.bottle.domain.CompanyInfo;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SettingCompanyActivity extends BasicActivity implements
		BasicUIEvent, Callback, OnClickListener {

	/**
	 * These codes serve both as request codes for execute and as Message.what values for
	 * handleMessage; error (2) is only ever posted, never requested.
	 */
	private final int init_company_info = 1;
	private final int error = 2;
	private final int add_company = 3;
	private final int delete_company = 4;
	
	private EditText editView;
	
	private ImageView addView;
	
	private ListView listView;
	
	/**
	 * Set from each successful list load and read directly by CompanyAdapter, so it must not be
	 * cleared while an adapter is attached.
	 */
	private List<CompanyEntry> companyList;
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setting_company);
		this.handler = new Handler(this);
		this.initWidget();
		
		// Fetches the company list as soon as the screen is built.
		UICore.eventTask(this, this, this.init_company_info,
				"", null);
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
		this.editView = (EditText) this.findViewById(R.id.setting_company_edit);
		this.editView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing Enter reports IME_NULL. Blank input is consumed with a tip, and a
				// non-blank name falls through to return false after the add is started.
				if (actionId == EditorInfo.IME_NULL) {
					if (editView.getText().toString().trim().equals("")) { // 如果编辑框为空
						onToast(SettingCompanyActivity.this.getString(R.string.setting_company_error_tips));
						return true;
					} else { // 添加公司

						UICore.eventTask(SettingCompanyActivity.this,
								SettingCompanyActivity.this,
								SettingCompanyActivity.this.add_company, "",
								null);
					}
				}

				return false;
			}
		});
		
		this.addView = (ImageView) this.findViewById(R.id.setting_company_add);
		this.addView.setOnClickListener(this);
		
		this.listView = (ListView) this.findViewById(R.id.setting_company_list);
	}
	
	@Override
	public void onClick(View v) {
		// Same blank check as the Enter-key path, so both ways of adding reject whitespace-only
		// names.
		if (v == this.addView) {
			if (this.editView.getText().toString().trim().equals("")) { // 如果编辑框为空
				onToast(this.getString(R.string.setting_company_error_tips));
				return;
			} else { // 添加公司

				UICore.eventTask(this, this, this.add_company, "", null);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_company_info:
			// obj is whatever getMycompanies_list returned; a null list detaches the adapter, so
			// getCount is never called on null.
			this.companyList = (List<CompanyEntry>) msg.obj;
			if (this.companyList != null) {
				// A fresh adapter is attached on every reload instead of notifying the old one.
				CompanyAdapter adapter = new CompanyAdapter();
				this.listView.setAdapter(adapter);
			} else {
				this.listView.setAdapter(null);
			}
			
			break;
		case error:
			this.onToast((String) msg.obj);
			break;
		// Add and delete both show the server's success text and then request a full reload rather
		// than editing companyList locally.
		case add_company:
			this.onToast((String) msg.obj);
			UICore.eventTask(this, this, this.init_company_info, "", null);
			break;
		case delete_company:
			this.onToast((String) msg.obj);
			UICore.eventTask(this, this, this.init_company_info, "", null);
			break;
		}
		return false;
	}
	
	public void back(View v) {
		this.finish();
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_company_info:
			this.initCompanyInfo();
			break;
		case add_company:
			this.addCompany();
			break;
		case delete_company:
			// obj here is the company id as a string, built by the row's delete listener.
			this.deleteCompany((String) obj);
			break;
		}

	}

	/**
	 * Reads the outer companyList on every call, so it always reflects the last list the handler
	 * stored.
	 */
	public class CompanyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return companyList.size();
		}

		@Override
		public Object getItem(int position) {
			return companyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as is, and only missing rows are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.setting_listitem, null);
			}

			TextView company = (TextView) convertView
					.findViewById(R.id.setting_listitem_name);
			ImageView add = (ImageView) convertView
					.findViewById(R.id.setting_listitem_image);

			final CompanyEntry entry = companyList.get(position);

			if (entry != null) {
				company.setText(entry.getCompany());
				// The listener is replaced on each bind, so a recycled row deletes the entry now
				// at its position. For example, if entry 2 has companyid 7, a tap sends "7" to
				// deleteCompany.
				add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int companyid = entry.getCompanyid();
						UICore.eventTask(SettingCompanyActivity.this,
								SettingCompanyActivity.this,
								SettingCompanyActivity.this.delete_company, "", 
								String.valueOf(companyid));
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * 公司信息
	 */
	private void initCompanyInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_work_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());

		try {
			String result = HttpUtils.doGet(url.toString());
			// A null response posts nothing, so the list keeps its previous contents.
			if (result != null) {
				Gson gson = new Gson();  
				CompanyInfo info = gson.fromJson(result, CompanyInfo.class);
				// An authok of 0 means the server rejected the request; its errmsg is shown as a
				// toast.
				if (info.getResults().getAuthok() == 0) { // error
					Message msg = Message
							.obtain(this.handler, this.error,
									info.getResults().getErrmsg());
					this.handler.sendMessage(msg);
				} else {  // success
					Message msg = Message.obtain(this.handler,
							this.init_company_info, info.getMycompanies_list());  // 公司列表
					this.handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void deleteCompany(String companyid) {
		String url = "https://203.0.113.10/openapi/delete_company_info.json";

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("companyid", companyid);

		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject resultObj = new JSONObject(result)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(this.handler,
							this.error, errmsg);
					this.handler.sendMessage(msg);
				} else { 
				    // The stored user record is refreshed synchronously before the success message
				    // is posted, so it is updated before the list reload begins.
				    this.getLoginUserInfo();
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(this.handler,
							this.delete_company, successmsg);
					this.handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addCompany() {
		String url = "https://203.0.113.10/openapi/add_company_info.json";

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// The name is read and trimmed at send time; the callers already ensured it is not blank.
		paramsMap.put("company", this.editView.getText().toString().trim());

		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject resultObj = new JSONObject(result)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(this.handler,
							this.error, errmsg);
					this.handler.sendMessage(msg);
				} else { // success
					this.getLoginUserInfo();
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(this.handler,
							this.add_company, successmsg);
					this.handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// Unlike the other network methods, a failure here is also shown to the user, as the
			// exception's text.
			e.printStackTrace();
			this.handler.sendMessage(Message.obtain(this.handler,
					this.error, e.toString()));
		}
	}
	
	/**
	 * 个人信息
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
				LoginUserInfo loginUserInfo = gson.fromJson(result, LoginUserInfo.class);
				// The local record is written only when authok is 1; otherwise the stored copy is
				// left as it was.
				if (loginUserInfo.getResults().getAuthok() == 1) {
					LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
					
					// An existing row for this uid is deleted and then saved again, so each uid
					// keeps a single current record.
					if (loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()) != null) {
						loginUserInfoTable.deleteLoginUserInfoById(AppContext.getInstance().getLogin_uid());
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo.getLoginuser_info(), AppContext.getInstance().getLogin_uid());
					} else {
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo.getLoginuser_info(), AppContext.getInstance().getLogin_uid());
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

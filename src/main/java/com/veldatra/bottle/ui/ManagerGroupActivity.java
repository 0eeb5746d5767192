/*
 * Lets the signed-in user rename up to eight groups, each slot having one text field and one
 * confirm icon. On creation it queues a fetch of the user's groups, and the parsed list fills the
 * fields. Pressing a confirm icon, or Enter in a field, queues a rename request with that slot's
 * group id and trimmed text. Network work is started through execute, and every outcome comes back
 * as a Message on handler, where handleMessage refreshes the fields or shows a toast. Index i of
 * editView, confirmView and groupList all refer to the same group.
 */
package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.GroupEntry;
import com.veldatra.bottle.domain.GroupInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ManagerGroupActivity extends BasicActivity implements BasicUIEvent, View.OnClickListener,
		Handler.Callback, TextView.OnEditorActionListener{

	/**
	 * Created in onCreate on the UI thread's looper, with this activity as callback. initGroupInfo
	 * and setGroup post their results here, so view changes happen in handleMessage.
	 */
	private Handler handler;
	private ImageView backView;
	private EditText[] editView = new EditText[8];
	private ImageView[] confirmView = new ImageView[8];
	
	/**
	 * Codes 1 and 4 are work requests passed to execute; 2, 3 and 5 are Message.what values for
	 * handleMessage. Both switches share this number space, so the values must stay distinct.
	 */
	private final int init_group_info = 1;
	private final int init_group_info_success = 2;
	private final int error = 3;
	private final int set_group =4;
	private final int set_group_success = 5;
	/**
	 * Set by initGroupInfo on success and null until then. onClick uses its size to decide which
	 * confirm icons respond.
	 */
	private List<GroupEntry> groupList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_group);
		handler = new Handler(this);
		initWidget();
		// Queues the initial group fetch; its result reaches updateUI through handler.
		UICore.eventTask(this, this, init_group_info, "", null);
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
	 * Registers this activity as listener on every field and icon, so onClick and onEditorAction
	 * tell the slots apart by comparing view references.
	 */
	private void initWidget() {
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		editView[0] = (EditText) findViewById(R.id.setting_group_edit1);
		editView[1] = (EditText) findViewById(R.id.setting_group_edit2);
		editView[2] = (EditText) findViewById(R.id.setting_group_edit3);
		editView[3] = (EditText) findViewById(R.id.setting_group_edit4);
		editView[4] = (EditText) findViewById(R.id.setting_group_edit5);
		editView[5] = (EditText) findViewById(R.id.setting_group_edit6);
		editView[6] = (EditText) findViewById(R.id.setting_group_edit7);
		editView[7] = (EditText) findViewById(R.id.setting_group_edit8);
		editView[0].setOnEditorActionListener(this);
		editView[1].setOnEditorActionListener(this);
		editView[2].setOnEditorActionListener(this);
		editView[3].setOnEditorActionListener(this);
		editView[4].setOnEditorActionListener(this);
		editView[5].setOnEditorActionListener(this);
		editView[6].setOnEditorActionListener(this);
		editView[7].setOnEditorActionListener(this);
		confirmView[0] = (ImageView) findViewById(R.id.setting_group_confirm1);
		confirmView[1] = (ImageView) findViewById(R.id.setting_group_confirm2);
		confirmView[2] = (ImageView) findViewById(R.id.setting_group_confirm3);
		confirmView[3] = (ImageView) findViewById(R.id.setting_group_confirm4);
		confirmView[4] = (ImageView) findViewById(R.id.setting_group_confirm5);
		confirmView[5] = (ImageView) findViewById(R.id.setting_group_confirm6);
		confirmView[6] = (ImageView) findViewById(R.id.setting_group_confirm7);
		confirmView[7] = (ImageView) findViewById(R.id.setting_group_confirm8);
		confirmView[0].setOnClickListener(this);
		confirmView[1].setOnClickListener(this);
		confirmView[2].setOnClickListener(this);
		confirmView[3].setOnClickListener(this);
		confirmView[4].setOnClickListener(this);
		confirmView[5].setOnClickListener(this);
		confirmView[6].setOnClickListener(this);
		confirmView[7].setOnClickListener(this);
	}
	
	/**
	 * Copies each group name into the field with the same index. A list shorter than eight makes
	 * get throw partway, and the catch stops the copying there. For example, five groups fill
	 * fields 0 to 4 and leave fields 5 to 7 with their previous text.
	 */
	private void updateUI() {
		try {
			if(groupList != null && !groupList.isEmpty()) {
				editView[0].setText(groupList.get(0).getGroup());
				editView[1].setText(groupList.get(1).getGroup());
				editView[2].setText(groupList.get(2).getGroup());
				editView[3].setText(groupList.get(3).getGroup());
				editView[4].setText(groupList.get(4).getGroup());
				editView[5].setText(groupList.get(5).getGroup());
				editView[6].setText(groupList.get(6).getGroup());
				editView[7].setText(groupList.get(7).getGroup());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case init_group_info_success:
			updateUI();
			break;
		case error:
			onToast((String)msg.obj);
			break;
		case set_group_success:
			onToast((String)msg.obj);
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch(mes) {
		case init_group_info :
			initGroupInfo();
			break;
		case set_group:
			String[] values =(String[]) obj;
			setGroup(values[0],values[1]);
			break;
		}
	}
	
	/**
	 * Fetches the group list with a GET whose query carries client type, language and the stored
	 * login uid and token. A null response sends no message, so the fields stay empty. An authok
	 * of 0 shows the server's errmsg; otherwise mygroups_list replaces groupList. Any exception,
	 * including a malformed body or a missing results object, becomes an error toast with the
	 * exception text.
	 */
	private void initGroupInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_groups_info.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if(result != null) {
				Gson gson = new Gson();
				GroupInfo info = gson.fromJson(result, GroupInfo.class);
				if(info.getResults().getAuthok() == 0) {
					//出错
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					groupList = info.getMygroups_list();
					handler.sendEmptyMessage(init_group_info_success);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}
	
	/**
	 * Posts the new name for one group id, together with the login uid and token. The success flag
	 * in results selects the message: 0 shows errmsg, and any other value shows successmsg.
	 * groupList is not updated, so it keeps the name loaded at start. A null response sends
	 * nothing, and exceptions such as a missing key become an error toast.
	 */
	private void setGroup(String groupId,String groupName) {
		String url = "https://203.0.113.1/openapi/set_groupname.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("groupid", groupId);
		paramsMap.put("groupname", groupName);
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if(result != null) {
				JSONObject resultobj = new JSONObject(result).getJSONObject("results");
				if (resultobj.getInt("success") == 0) {//修改失败
					String errormsg = resultobj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errormsg);
					handler.sendMessage(msg);
				} else {//修改成功
					String successmsg = resultobj.getString("successmsg");
					Message msg = Message.obtain(handler, set_group_success, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores confirm icons that have no matching group, because the scan starts at the list
		// size. With five groups, icons 5 to 7 return here; with a null list, all eight do. The
		// back icon is not in the array and is never blocked.
		for(int i = groupList == null ? 0 : groupList.size(); i < confirmView.length; i++) {
			if(v == confirmView[i]) {
				return;
			}
		}
		if(v == backView) {
			this.finish();
		} else if(v == confirmView[0]) {
			// values[0] is the group id as text and values[1] is the trimmed field text; execute
			// unpacks them in this order.
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(0).getGroupid());
			values[1]=editView[0].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		} else if(v == confirmView[1]) {
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(1).getGroupid());
			values[1]=editView[1].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		} else if(v == confirmView[2]) {
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(2).getGroupid());
			values[1]=editView[2].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		} else if(v == confirmView[3]) {
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(3).getGroupid());
			values[1]=editView[3].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		} else if(v == confirmView[4]) {
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(4).getGroupid());
			values[1]=editView[4].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		} else if(v == confirmView[5]) {
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(5).getGroupid());
			values[1]=editView[5].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		} else if(v == confirmView[6]) {
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(6).getGroupid());
			values[1]=editView[6].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		} else if(v == confirmView[7]) {
			String[] values = new String[2]; 
			values[0]=String.valueOf(groupList.get(7).getGroupid());
			values[1]=editView[7].getText().toString().trim();
			UICore.eventTask(this, this, set_group, "", values);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(v == editView[0]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(0).getGroupid());
				values[1]=editView[0].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		} else if(v == editView[1]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(1).getGroupid());
				values[1]=editView[1].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		} else if(v == editView[2]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(2).getGroupid());
				values[1]=editView[2].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		} else if(v == editView[3]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(3).getGroupid());
				values[1]=editView[3].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		} else if(v == editView[4]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(4).getGroupid());
				values[1]=editView[4].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		} else if(v == editView[5]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(5).getGroupid());
				values[1]=editView[5].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		} else if(v == editView[6]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(6).getGroupid());
				values[1]=editView[6].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		} else if(v == editView[7]) {
			if(actionId == EditorInfo.IME_NULL) {
				String[] values = new String[2]; 
				values[0]=String.valueOf(groupList.get(7).getGroupid());
				values[1]=editView[7].getText().toString().trim();
				UICore.eventTask(this, this, set_group, "", values);
			}
		}
		return false;
	}
}

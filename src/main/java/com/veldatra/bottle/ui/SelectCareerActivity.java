/*
 * Loads a two-level career list from the server and returns the class and subclass the user picks.
 * onCreate builds the views and at once queues init_career_list through UICore.eventTask. execute
 * runs initCareers, which either stores careerList and signals the handler or posts an error text.
 * handleMessage then binds a CareerAdapter that shows each CareerEntry as a group and its
 * subcareers as its children. Tapping a child sends both names and both ids back under the result
 * code from the launching intent, and finishes.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.CareerEntry;
import com.veldatra.bottle.domain.CareerInfo;
import com.veldatra.bottle.domain.SubCareerEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectCareerActivity extends BasicActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {
	private ImageView backView;
	private ExpandableListView listView;
	private Handler handler;
	private List<CareerEntry> careerList;
	/**
	 * init_career_list is both the task code for execute and the Message.what that tells
	 * handleMessage the list is ready; error carries a text to show.
	 */
	private final int init_career_list = 1;
	private final int error = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_career);
		handler = new Handler(this);
		initWidget();
		// The load is queued only after the handler and initWidget are set up, because initCareers
		// posts to the handler and handleMessage binds listView.
		UICore.eventTask(this, this, init_career_list, "", null);
	}

	private void initWidget() {
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.select_career_expand_list);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			        long id) {
				// For example, tapping child 2 of group 0 returns careerList[0]'s class and
				// classid together with the subclass and subclassid of entry 2 in its
				// subcareers_list.
				Intent intent = new Intent(SelectCareerActivity.this, SettingBasicActivity.class);
				intent.putExtra("career_class", careerList.get(groupPosition).getCareer_class());
				intent.putExtra("career_subclass", careerList.get(groupPosition).getSubcareers_list().get(childPosition)
				        .getCareer_subclass());
				intent.putExtra("career_classid", careerList.get(groupPosition).getCareer_classid());
				intent.putExtra("career_subclassid", careerList.get(groupPosition).getSubcareers_list()
				        .get(childPosition).getCareer_subclassid());
				// The result code is read from the launching intent, defaulting to 0.
				setResult(getIntent().getIntExtra("resultCode", 0), intent);
				finish();
				return false;
			}
		});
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
	 * GETs the list with clitype 2, the app language and the login credentials in the query. An
	 * authok of 0 posts the server's errmsg. A null response and any exception both post
	 * error_data, so every attempt ends with either a list or a toast.
	 */
	private void initCareers() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_careers_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				CareerInfo info = gson.fromJson(result, CareerInfo.class);
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					// The list is stored in the field before the signal, because the message
					// itself carries no object.
					careerList = info.getCareers_list();
					handler.sendEmptyMessage(init_career_list);
				}
			} else {
				handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_career_list:
			initCareers();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_career_list:
			// Each load binds a new adapter that reads careerList directly.
			CareerAdapter adapter = new CareerAdapter();
			listView.setAdapter(adapter);
			break;
		case error:
			onToast((String) msg.obj);
			break;
		default:
			break;
		}
		return false;
	}

	public class CareerAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children are the entries of each group's subcareers_list, indexed by childPosition.
			return careerList == null ? null : careerList.get(groupPosition).getSubcareers_list().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
		        ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.simple_listitem2, null);
			TextView name = (TextView) convertView.findViewById(R.id.simple_listitem_name);
			name.setText(careerList.get(groupPosition).getSubcareers_list().get(childPosition).getCareer_subclass());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return careerList == null ? 0 : careerList.get(groupPosition).getSubcareers_list().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return careerList == null ? null : careerList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return careerList == null ? 0 : careerList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.simple_listitem2, null);
			TextView name = (TextView) convertView.findViewById(R.id.simple_listitem_name);
			name.setText(careerList.get(groupPosition).getCareer_class());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions and do not follow an item if the list is replaced.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets child rows be selected, so taps reach onChildClick.
			return true;
		}

	}
}

package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangePicDetailActivity extends BasicActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener {
	private Handler handler;
	// counters filled by the push broadcast
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private String message_content;
	private String message_avatar;
	private int newMaybeKownCount;
	private int newPicFeedCount;
	private int new_task_count;
	private LinearLayout bottomLayout;
	private TextView btnCount, contentView;
	private ImageView avatarView;
	public int exsid;
	private String exfeed_id;

	public void doMessageAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = new String[2];
		if (newNoticeCount > 0) {
			choices[0] = newNoticeCount
					+ getString(R.string.bottle_txt_notice_list);
		} else {
			choices[0] = getString(R.string.bottle_txt_notice_list);
		}
		if (newMessageCount > 0) {
			choices[1] = newMessageCount
					+ getString(R.string.bottle_txt_message_list);
		} else {
			choices[1] = getString(R.string.bottle_txt_message_list);
		}
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					// start NoticeList
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							NoticeListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							MessageListActivity.class);
					startActivity(intent);
				}

			}
		};

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info).setItems(choices, listener)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void doFeedsAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		List<String> choices = new ArrayList<String>();
		if (newBottleFeedCount > 0) {
			choices.add(newBottleFeedCount
					+ getString(R.string.bottle_txt_new_bottle_feed));
		}
		if (newExchangeFeedCount > 0) {
			choices.add(newExchangeFeedCount
					+ getString(R.string.bottle_txt_new_exchange_feed));
		}
		if (newNoticeCount > 0) {
			choices.add(newNoticeCount
					+ getString(R.string.bottle_txt_notice_list));
		}
		if (newMessageCount > 0) {
			choices.add(newMessageCount
					+ getString(R.string.bottle_txt_message_list));
		}
		if (newMaybeKownCount > 0) {
			choices.add(newMaybeKownCount
					+ getString(R.string.bottle_txt_new_maybe_kown));
		}
		if (newPicFeedCount > 0) {
			choices.add(newPicFeedCount
					+ getString(R.string.photo_txt_new_picfeed));
		}
		if (new_task_count > 0) {
			choices.add(new_task_count + getString(R.string.task_txt_new));
		}
		final String[] items = choices.toArray(new String[choices.size()]);
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (items[which]
						.indexOf(ExchangePicDetailActivity.this.getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
					// start bottle fragment
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							HomeActivity.class);
					BottleFragment.mode = 1;
					AppContext.getInstance().setRefreshBottleTimeline(true);
					AppContext.getInstance().setCurrentItem(1);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
					// start exchange fragment
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							HomeActivity.class);
					ExchangeFragment.mode = 0;
					AppContext.getInstance().setFromExchangeTimeToChangeFriend(
							true);
					AppContext.getInstance().setCurrentItem(0);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_notice_list)) != -1) {
					// start NoticeList
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							NoticeListActivity.class);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_message_list)) != -1) {
					// start MessageList
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							MessageListActivity.class);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
					// start maybe known friends
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							BottleFriendActivity.class);
					intent.putExtra("from_type", 2);
					startActivity(intent);
				} else if (choices
						.get(which)
						.indexOf(
								ExchangePicDetailActivity.this
										.getString(R.string.photo_txt_new_picfeed)) != -1) {
					// start photo timeline
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							HomeActivity.class);
					PhotoTimelineFragment.mode = 0;
					AppContext.getInstance()
							.setCurrentItem(2);
					AppContext.getInstance().setPhotoTimelineAllRefresh(true);
					startActivity(intent);
				} else if (choices
						.get(which)
						.indexOf(
								ExchangePicDetailActivity.this
										.getString(R.string.task_txt_new)) != -1) {
					// start task
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							TaskActivity.class);
					startActivity(intent);
				}
			}
		};

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info).setItems(items, listener)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private int ouid;
	private int picid;

	public void doExpicPaint(int ouid, int picid, int optype, int exsid) {
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 22, "", Integer.valueOf(optype));
	}

	public void pushNoticeUpdateUI() {
		int totalcount = newBottleFeedCount + newExchangeFeedCount
				+ newMessageCount + newNoticeCount + newMaybeKownCount
				+ newPicFeedCount + new_task_count;
		if (totalcount > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText(totalcount + "");
			imageLoader.displayImage(message_avatar, avatarView,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	public void doFaveEx(int objid) {
		this.exsid=objid;
		UICore.eventTask(this, this, 23, "", null);
	}
	public void doUnFaveEx(int objid) {
		this.exsid=objid;
		UICore.eventTask(this, this, 24, "", null);
	}
	

	private void favorEXOperation(int exsid, int optype) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&type=" + 1);
		url.append("&optype=" + optype);
		url.append("&objid=" + exsid);
		ServiceUtils.dout("favorBottleOperation url:" + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("favorBottleOperation result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							25, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							12, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportEx(int exsid, int report_type) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/report_op.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&report_type=" + report_type);
		url.append("&objtype=" + 2);
		url.append("&objid=" + exsid);

		ServiceUtils.dout("reportBottle url:" + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("reportBottle result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							26, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							20, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void chooseReportAction() {
		final ReportTypeTable reTable = new ReportTypeTable();
		final ArrayList<ReportTypes> reportlList = reTable.getBottleNetTypes();
		String[] choices = new String[reportlList.size()];
		for (int i = 0; i < reportlList.size(); i++) {
			choices[i] = reportlList.get(i).getReporttype_name();
		}
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UICore.eventTask(ExchangePicDetailActivity.this,
						ExchangePicDetailActivity.this, 26, "",
						Integer.valueOf(reportlList.get(which).getReporttypeid()));
			}
		};

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info).setItems(choices, listener)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void doDeleteExpicUpload(int exsid, String exfeed_id) {
		this.exsid = exsid;
		this.exfeed_id = exfeed_id;
		MenuDialog.Builder alert = new MenuDialog.Builder(this);
		MenuDialog dialog = alert
				.setTitle(getString(R.string.system_info))
				.setMessage(getString(R.string.exchange_delete_feedpic_tips))
				.setPositiveButton(getString(R.string.confirm_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								UICore.eventTask(
										ExchangePicDetailActivity.this,
										ExchangePicDetailActivity.this,
										27, "",
										null);
							}
						})
				.setNegativeButton(getString(R.string.confirm_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void deleteExpicUpload(String exfeedid) {
		StringBuffer url = new StringBuffer(
				"http://203.0.113.10/openapi/delete_expicupload.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&exfeedid=" + exfeedid);
		ServiceUtils.dout("deleteExpicUpload url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deleteExpicUpload result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							28, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							20, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void do_set_expic_personal(int ouid, int picid, int optype, int exsid) {
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 29, "", Integer.valueOf(optype));
	}

	private void set_expic_personal(int ouid, int optype) {
		StringBuffer url = new StringBuffer(
				"http://203.0.113.10/openapi/set_expic_personal.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&picid=" + picid);
		url.append("&optype=" + optype);
		ServiceUtils.dout("set_expic_personal url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_expic_personal result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							28, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							12, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MenuAdapter extends BaseAdapter {
		private String[] titleList;

		public MenuAdapter(String[] pokeList) {
			this.titleList = pokeList;

		}

		@Override
		public int getCount() {
			return titleList.length;
		}

		@Override
		public Object getItem(int arg0) {
			return titleList[arg0];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						ExchangePicDetailActivity.this.getApplicationContext())
						.inflate(R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			if (position == 0) {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title
						.setTextColor(getResources().getColor(android.R.color.white));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return convertView;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}

	}

	public class PhotoActionAdapter extends BaseAdapter {
		private String[] titleList;

		public PhotoActionAdapter(String[] pokeList) {
			this.titleList = pokeList;
		}

		@Override
		public int getCount() {
			return titleList.length;
		}

		@Override
		public Object getItem(int arg0) {
			return titleList[arg0];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						ExchangePicDetailActivity.this.getApplicationContext())
						.inflate(R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			if (position == 2) {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg);
				holder.tv_poke_title.setTextColor(getResources().getColor(
						android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return convertView;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}
	}

	public class PushBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			Bundle mBundle = i.getExtras();
			if (mBundle != null) {
				newBottleFeedCount = mBundle.getInt("bottle_feed_count");
				newExchangeFeedCount = mBundle.getInt("exchange_feed_count");
				newPicFeedCount = mBundle.getInt("new_picfeed_count");
				newMessageCount = mBundle.getInt("message_count");
				newNoticeCount = mBundle.getInt("notice_count");
				message_content = mBundle.getString("message_content");
				message_avatar = mBundle.getString("message_avatar");
				newMaybeKownCount = mBundle.getInt("maybe_kown_count");
				new_task_count = mBundle.getInt("new_task_count");
				pushNoticeUpdateUI();
			}
		}
	}

	private enum Status {
		exchange_pic_feed,
		exchange_pic_feed_my_allowtuya_and_not_enabletuya, exchange_pic_feed_my_allowtuya_and_enabletuya, exchange_pic_feed_other, exchange_pic_feed_other_allowtuya
	}
}

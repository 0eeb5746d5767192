/*
 * Shows a grid of bottle types in one of three modes, chosen by the "type" intent extra: "throw",
 * "match", or any other value, which this code handles as the net "try" mode. A task started in
 * onCreate loads the mode's types from a local table and fetches each type's permission over HTTP.
 * It then posts a handler message that installs the matching adapter. Tapping a cell fills one
 * shared popup with the type's description and terms and arms its button, which either shows the
 * denial reason or moves on to a tag or location choice. Server replies come back as Message
 * objects whose what codes reuse the task codes, and handleMessage turns them into toasts or the
 * next screen.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleNetTypeTable;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.MatchTypeTable;
import com.veldatra.bottle.domain.BottleNetTypeEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.MatchTypeEntry;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ImageLoader;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 选择漂流瓶
public class ChooseBottleActivity extends BasicActivity implements BasicUIEvent,Handler.Callback{

	/**
	 * These ints serve both as task codes passed to UICore.eventTask and switched on in execute,
	 * and as handler what codes switched on in handleMessage; values must stay distinct, and
	 * init_bottle_info, init_location and we_match_success mean one step in execute and the next
	 * step in handleMessage.
	 */
	private final int init_bottle_info = 1;
	private final int init_permission_error = 4; // 权限获取失败
	private final int net_choose_location = 2;// 选网络瓶,选择地点标签
	private final int bttype_choose_location = 3;// 选择地点标签
	private final int init_location = 5;// 定位界面
	private final int gain_bottle_success = 6;
	private final int gain_bottle_error = 7;
	private final int gain_bottle = 8;
	private final int we_match_success = 9;
	private ImageView back;
	private GridView gridView;
	
	 /**
	  * The popup and its widgets are built once in initPopuwindow and refilled for every tapped
	  * cell, so they must exist before any grid click.
	  */
	 PopupWindow pop;
	 Button button;
	 TextView bottle_desc;
	 TextView bottle_provision;
	 LinearLayout bottle_description;
	/**
	 * Every mode check calls equals on this value, so the launching intent must supply the "type"
	 * extra.
	 */
	private String type;
	/**
	 * Created with this activity as its callback, so posted messages reach handleMessage on the
	 * looper of the thread that ran onCreate.
	 */
	private Handler handler;
	/**
	 * Only the list for the current mode is filled; the other two stay null, and the unused
	 * adapters are never created.
	 */
	private List<BottleTypeEntry> bottltTypes;
	private List<BottleNetTypeEntry> bottleNetTypes;
	private List<MatchTypeEntry> bottleMatchTypes;
	/**
	 * Permissions for the current mode; stays null until a fetch parses a list, in which case
	 * getPermission returns null for every id.
	 */
	private List<BottlePermission> permissions;
	/**
	 * Set by chooseLocationTab from the pressed popup button and read later by doSelectChooseEvent
	 * to look up the chosen tag.
	 */
	private BottlePermission permission = null;
	private BottleTypeAdapter typeAdapter;
	private BottleNetTypeAdapter netAdapter;
	private BottleMatchTypeAdapter matchApater;
	
	private ImageLoader loader;
	
	/**
	 * Id of the most recently tapped entry; the popup button path, gainBottle, we_match and the
	 * init_location branch all read it, so a later tap changes what they send.
	 */
	private int bottleId;
	/**
	 * Copied from the tapped entry; for the net mode a value above 0 adds a second, search choice
	 * in chooseLocationTab.
	 */
	private int netLocationSelect;
	private int bttypeLocationSelect;
	
	/**
	 * The handler is created before the init task so that task can post to it, and the popup is
	 * built before any cell can be tapped.
	 */
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		handler = new Handler(this);
		setContentView(R.layout.choose_bottle);
		type = getIntent().getStringExtra("type");
		loader = new ImageLoader(this, "mobibottle/bttimeline");
		initWidget();
		initPopuwindow();
		// Starts the loading step with code init_bottle_info and no payload; execute then loads
		// data and posts the same code to install the adapter.
		UICore.eventTask(this, this, init_bottle_info, "", null);
	}

	protected void onResume() {
		super.onResume();
		// Session tracking for the analytics agent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initWidget() {

		// The title follows the same three-way mode split used everywhere else, with the net mode
		// as the fallback branch.
		if (type.equals("throw")) {
			((TextView) findViewById(R.id.topbar_title)).setText(TextUtil
					.R("bottle_txt_title_throw"));
		} else if (type.equals("match")) {
			((TextView) findViewById(R.id.topbar_title)).setText(TextUtil
					.R("bottle_txt_title_match"));
		} else {
			((TextView) findViewById(R.id.topbar_title)).setText(TextUtil
					.R("bottle_txt_title_gain"));
		}
		
		gridView = (GridView) findViewById(R.id.choose_bottle_grid);
		back = (ImageView) findViewById(R.id.topbar_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each tap first refills the popup for the tapped position, then toggles it: an open popup
		// is closed, otherwise it opens centred in the window that holds the tapped cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> convertView, View view,
					int position, long id) {
				if(type.equals("throw")){
					initBottleTypeDescription(position);
				}else if(type.equals("match")){
					initBottleMatchTypeDescription(position);
				}else{
					initBottleNetTypeDescription(position);
				}
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					pop.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
				
			}
		});
	}

	private void initPopuwindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.choose_bottle_popuwindow, null);
		bottle_desc = (TextView) view.findViewById(R.id.choose_bottle_desc);
		bottle_provision = (TextView) view.findViewById(R.id.choose_bottle_provision);
		button = (Button) view.findViewById(R.id.choose_bottle_button);
		bottle_description =  (LinearLayout) view.findViewById(R.id.choose_bottle_description);
		// The last argument makes the popup focusable, so it takes key events such as back while
		// shown.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.AnimationPreview);
		//点击空白消失PopupWindow
		ColorDrawable dw = new ColorDrawable(0);
		// A background drawable (transparent colour 0) is set so the popup can be dismissed by
		// touching outside it.
		pop.setBackgroundDrawable(dw);
		pop.update();
	}

	//试瓶的权限
	private void initBottleNetTypeDescription(int position) {
		// Sets bottleId and netLocationSelect from the entry, labels the button and picks its
		// background: gray when the permission's enable is 0, red otherwise, including when no
		// permission matches the id. With no permission the terms text is empty and the button
		// still proceeds. An index outside the list throws from get and is only printed.
		try {
			final BottleNetTypeEntry entry = this.bottleNetTypes.get(position);
			if(entry!=null){
				bottleId = entry.getNettypeid();
				netLocationSelect = entry.getNettype_location_select();
				button.setText(this.getString(R.string.choose_bchoose_try));
				button.setBackgroundResource(R.drawable.btn_red_try);
				
				// This final local shadows the permission field and is captured by the listener;
				// the field itself is set only when the button is pressed.
				final BottlePermission permission = getPermission(entry.getNettypeid());
				if(permission!=null){
					if(permission.enable==0){
						button.setBackgroundResource(R.drawable.btn_gray_try);
					}else{
						button.setBackgroundResource(R.drawable.btn_red_try);
					}
				}
				bottle_desc.setText(entry.getNettype_desc());
				bottle_provision.setText(permission!=null?permission.useterm:"");
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only enable 0 blocks and shows the reason; any other value, or a missing
						// permission, dismisses the popup and opens the location choice with the
						// net code.
						if(permission!=null&&permission.enable==0){
							onToast(permission.reason);
						}else{
							pop.dismiss();
							chooseLocationTab(permission, net_choose_location, netLocationSelect);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//漂流的权限
	private void initBottleTypeDescription(int position) {
		// Same flow as the net variant, for throw types, with a blue active background and
		// bttype_choose_location as the choice code; bttypeLocationSelect is stored but does not
		// change the choices built in chooseLocationTab.
		try {
			final BottleTypeEntry entry = this.bottltTypes.get(position);
			if(entry!=null){
				bottleId = entry.getBttypeid();
				bttypeLocationSelect = entry.getBttype_location_select();
				button.setText(this.getString(R.string.choose_bottle_throw));
				button.setBackgroundResource(R.drawable.btn_blue_try);
				
				final BottlePermission permission = getPermission(entry.getBttypeid());
				if(permission!=null){
					if(permission.enable==0){
						button.setBackgroundResource(R.drawable.btn_gray_try);
					}else{
						button.setBackgroundResource(R.drawable.btn_blue_try);
					}
				}
				bottle_desc.setText(entry.getBttype_desc());
				bottle_provision.setText(permission!=null?permission.useterm:"");
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(permission!=null&&permission.enable==0){
							onToast(permission.reason);
						}else{
							pop.dismiss();
							chooseLocationTab(permission, bttype_choose_location,bttypeLocationSelect);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	//漂流匹配的权限
	private void initBottleMatchTypeDescription(int position) {
		// Unlike the other two variants, a press with no permission does nothing, because the
		// match tags come from the permission.
		try {
			final MatchTypeEntry entry = this.bottleMatchTypes.get(position);
			if(entry!=null){
				bottleId = entry.getMatchtypeid();
				button.setText(this.getString(R.string.choose_bchoose_match));
				button.setBackgroundResource(R.drawable.btn_red_try);
				
				final BottlePermission permission = getPermission(entry.getMatchtypeid());
				if(permission!=null){
					if(permission.enable==0){
						button.setBackgroundResource(R.drawable.btn_gray_try);
					}else{
						button.setBackgroundResource(R.drawable.btn_red_try);
					}
				}
				bottle_desc.setText(entry.getMatchtype_desc());
				bottle_provision.setText(permission!=null?permission.useterm:"");
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(permission!=null&&permission.enable==0){
							onToast(permission.reason);
						}else if(permission!=null){
							pop.dismiss();
							// Menu items follow the tag list order, so the index which maps back
							// to the same tag; with tags [(7,"A"),(9,"B")] picking "B" gives which
							// 1 and tag id 9.
							String [] choices = new String[permission.matchtags_list.size()];
							for(int i=0;i<permission.matchtags_list.size();i++){
								choices[i] = permission.matchtags_list.get(i).content;
							}
							MenuDialog dialog = new MenuDialog.Builder(ChooseBottleActivity.this)
							.setTitle(R.string.system_info)
							.setItems(choices, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The tag id travels as the task payload; execute casts it to
									// Integer and pairs it with bottleId as the match type id.
									UICore.eventTask(ChooseBottleActivity.this, ChooseBottleActivity.this, we_match_success, "", permission.matchtags_list.get(which).tagid);
								}
							}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//选择网络地点标签
	private void chooseLocationTab(BottlePermission permission,int locatoinType,int locationSelect) {
		// Stores the permission for doSelectChooseEvent and builds the menu. Net code: index 0 is
		// "here", and index 1 "search" is added only when locationSelect is above 0. Throw code:
		// items are the permission's tag contents whatever locationSelect is, and stay null when
		// it has no tags. The throw branch reads bttags_list directly, so a null permission ends
		// in the catch block and no menu is shown.
		try {
			this.permission = permission;
			
			
			if(locationSelect>0){
				String [] choices = null;
				if(locatoinType==net_choose_location){
					 choices = new String[]{this.getString(R.string.choose_location_here_try),this.getString(R.string.choose_location_search_try)};
				}else{
					if(permission.bttags_list!=null&&permission.bttags_list.size()>0){
						choices = new String[permission.bttags_list.size()];
						for(int i=0;i<permission.bttags_list.size();i++){
							choices[i] = permission.bttags_list.get(i).content;
						}
					}
				}
				chooseAction(choices,locatoinType);
			}else{
				String [] choices = null;
				if(locatoinType==net_choose_location){
					 choices = new String[]{this.getString(R.string.choose_location_here_try)};
				}else{
					if(permission.bttags_list!=null&&permission.bttags_list.size()>0){
						choices = new String[permission.bttags_list.size()];
						for(int i=0;i<permission.bttags_list.size();i++){
							choices[i] = permission.bttags_list.get(i).content;
						}
					}
				}
				chooseAction(choices,locatoinType);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Reacts to a menu pick. For the net code, index 0 starts the gain_bottle task with a loading
	 * text, and any other index opens the location tab screen with mode, id and location-select.
	 * For the throw code, which indexes permission.bttags_list, and the chosen tag id goes with
	 * the type id and current coordinates to the edit screen.
	 */
	@Override
	public void doSelectChooseEvent(int which,int chooseType) {
		if(chooseType==net_choose_location){
			if(which==0){
				UICore.eventTask(this, this, gain_bottle, this.getString(R.string.public_loading_tips_gain), null);
			}else{
				Intent intent = new Intent(this,ChooseLocationTabsActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("bottleId", bottleId);
				intent.putExtra("locationSelect", netLocationSelect);
				startActivity(intent);
			}
		}else{
			if(permission!=null){
				MatchTag tag_bt = permission.bttags_list.get(which);
				Intent intent = new Intent(this, ExpandEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from_type", "send_bt_quick");
				bundle.putInt("bttype_id", bottleId);
				bundle.putDouble("bt_geo_lng", AppContext.getInstance().getLongitude());
				bundle.putDouble("bt_geo_lat", AppContext.getInstance().getLatitude());
				bundle.putInt("tag_bt", tag_bt.tagid);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		}
	}
	
	/**
	 * Sends the stored id as nettypeid with the login, the current coordinates and the saved
	 * geocode JSON (an empty string if none is saved). A reply with success 1 is packed for
	 * gain_bottle_success. Any other value sends errmsg. A thrown exception, such as a missing key
	 * or bad JSON, sends its text as gain_bottle_error, so every outcome ends in a message.
	 */
	private void gainBottle(){
		SharedPreferences preferences = getSharedPreferences("Preferences_userinfo", Context.MODE_APPEND);
		String geocode_json = preferences.getString("geocode_json", "");
		String url = "https://203.0.113.10/openapi/gain_bt.json";
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("nettypeid", String.valueOf(bottleId));
		paramsMap.put("bt_geo_lng", String.valueOf(AppContext.getInstance().getLongitude()==0.0?0.0:AppContext.getInstance().getLongitude()));
		paramsMap.put("bt_geo_lat", String.valueOf(AppContext.getInstance().getLatitude()==0.0?0.0:AppContext.getInstance().getLatitude()));
		paramsMap.put("geocode_json", geocode_json);
		
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			JSONObject obj = new JSONObject(result);
			JSONObject resultObj = obj.getJSONObject("results"	);
			int success = resultObj.getInt("success");
			
			if(success==1){
				String successmsg = resultObj.getString("successmsg");
				int gainbt_type = resultObj.getInt("gainbt_type");
				String gainbt_msg = resultObj.getString("gainbt_msg");
				// handleMessage reads this array by position: 0 the toast text, 1 gainbt_type, 2
				// gainbt_msg.
				Object [] objs = new Object [3];
				objs[0] = successmsg;
				objs[1] = gainbt_type;
				objs[2] = gainbt_msg;
				Message msg = Message.obtain(handler,gain_bottle_success,objs);
				handler.sendMessage(msg);
				
			}else{
				String errmsg = resultObj.getString("errmsg");
				Message msg = Message.obtain(handler,gain_bottle_error,errmsg);
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, gain_bottle_error, e.toString()));
		}
	}
	
	/**
	 * Same request pattern as gainBottle, for matching with a type and tag id. A refused reply
	 * reuses the gain_bottle_error code so it shows as a toast, while exceptions here are only
	 * printed.
	 */
	private void we_match(int match_typeid,int match_tagid) {
		String url = "https://203.0.113.10/openapi/we_match.json";
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("match_typeid", match_typeid+"");
		paramsMap.put("match_tagid", match_tagid+"");
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			JSONObject obj = new JSONObject(result);
			JSONObject resultObj = obj.getJSONObject("results");
			int success = resultObj.getInt("success");
			
			if(success==1){
				String successmsg = resultObj.getString("successmsg");
				int uid = resultObj.getInt("uid");
				String nickname = resultObj.getString("nickname");
				String avatar = resultObj.getString("avatar");
				// Order is 0 message, 1 uid, 2 nickname, 3 avatar; the handler branch reads only
				// index 0.
				Object [] objs = new Object[4];
				
				objs[0] = successmsg;
				objs[1] = uid;
				objs[2] = nickname;
				objs[3] = avatar;
				
				
				Message msg = Message.obtain(handler,we_match_success,objs);
				handler.sendMessage(msg);
				
			}else{
				String errmsg = resultObj.getString("errmsg");
				Message msg = Message.obtain(handler,gain_bottle_error,errmsg);
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Runs the step for a task code; codes not listed are ignored.
	 */
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_bottle_info:
			initBottleInfo();
			// Posted only after initBottleInfo returns, so the adapter is created once the type
			// list and permissions are in place.
			handler.sendEmptyMessage(init_bottle_info);
			break;
		case init_permission_error: //权限获取失败
			onToast((String)obj);
			break;
		case init_location:
			handler.sendEmptyMessage(init_location);
			break;
		case gain_bottle://试瓶
			gainBottle();
			break;
		case we_match_success:
			// The payload must be an Integer tag id, as sent from the match menu; bottleId still
			// holds the tapped match type.
			we_match(bottleId, (Integer)obj);
			break;
		}
	}

	/**
	 * Types come from the local table for the mode; permissions come from the server for the same
	 * mode, and only one pair of fields is filled.
	 */
	private void initBottleInfo() {
		if(type.equals("throw")){
			BottleTypeTable btt = new BottleTypeTable();
			bottltTypes = btt.getBottleTypes();
			getThrowBottlePermission();
			
		}else if(type.equals("match")){
			MatchTypeTable table = new MatchTypeTable();
			bottleMatchTypes = table.getMatchTypes();
			getMatchPermission();
		}else{
			BottleNetTypeTable bntt = new BottleNetTypeTable();
			bottleNetTypes = bntt.getBottleNetTypes();
			getTryBottlePermission();
		}
	}
	//获取全部瓶子的权限
	private void getThrowBottlePermission() {
		// A null reply changes nothing. authok 0 sends the server's errmsg as a permission error.
		// Otherwise the list, when present, replaces permissions, with each entry's optional tags
		// added to its bttags_list. Any exception is printed and also sent as
		// init_permission_error, so the user sees it.
		String url = "https://203.0.113.10/openapi/get_sendbt_priv.json";
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (null != result) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				if (authok == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler,
							init_permission_error, errmsg);
					handler.sendMessage(msg);
				} else {
					// The list is read from the top-level object, not from "results".
					if (obj.has("sendbt_privs_list")) {
						JSONArray arrays = obj
								.getJSONArray("sendbt_privs_list");
						// The list is replaced before parsing, so a failure partway leaves the
						// entries parsed so far along with the error toast.
						permissions = new ArrayList<ChooseBottleActivity.BottlePermission>();
						BottlePermission permission;
						for (int i = 0; i < arrays.length(); i++) {
							permission = new BottlePermission();
							JSONObject priobj = arrays.getJSONObject(i);
							permission.bottleId = priobj.getInt("bttypeid");
							permission.enable = priobj.getInt("enable");
							permission.reason = priobj.getString("reason");
							permission.useterm = priobj.getString("bttype_useterm");
							if(priobj.has("bttags_list")){
								JSONArray arrays_bttag = priobj.getJSONArray("bttags_list");
								for(int j=0;j<arrays_bttag.length();j++){
									JSONObject tag_bt = arrays_bttag.getJSONObject(j);
									ChooseBottleActivity.MatchTag matchTag = new MatchTag();
									matchTag.tagid = tag_bt.getInt("tagid");
									matchTag.content = tag_bt.getString("content");
									permission.bttags_list.add(matchTag);
								}
							}
							permissions.add(permission);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, init_permission_error, e.toString()));
		}
	}

	/**
	 * One type's server permission: bottleId is the type id looked up by getPermission, enable 0
	 * blocks use and reason then shows as a toast, and useterm fills the popup terms. Both tag
	 * lists start empty and never null; only the throw fetch fills bttags_list and only the match
	 * fetch fills matchtags_list.
	 */
	public class BottlePermission {
		int bottleId;
		int enable;
		String reason;
		String useterm;
		ArrayList<MatchTag> matchtags_list = new ArrayList<ChooseBottleActivity.MatchTag>();
		ArrayList<MatchTag> bttags_list = new ArrayList<ChooseBottleActivity.MatchTag>();
	}
	/**
	 * A single tag: content is shown as menu text and tagid is what gets sent on once it is
	 * picked.
	 */
	public class MatchTag{
		int tagid;
		String content;
	}
	//查找匹配瓶子的权限
	private BottlePermission getPermission(int bottleId){
		// Linear scan that returns the first entry with the given id, or null when the list is
		// unset, empty or has no match; with ids [2,5], looking up 5 returns the second entry.
		if(this.permissions!=null&&!this.permissions.isEmpty()){
			for(BottlePermission permission:this.permissions){
				if(permission.bottleId==bottleId){
					return permission;
				}
			}
		}
		return null;
	}
	//获取试瓶的权限
	private void getTryBottlePermission() {
		// Same as the throw fetch but for net types, with no tags; exceptions are only printed, so
		// permissions may stay null and every lookup then returns null.
		String url = "https://203.0.113.10/openapi/get_usenet_priv.json";
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (null != result) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				if(authok==0){
					String errmsg  = resultObj.getString("errmsg");
					Message msg  = Message.obtain(handler, init_permission_error, errmsg);
					handler.sendMessage(msg);
				}else{
					if (obj.has("usenet_privs_list")) {
						JSONArray arrays = obj
								.getJSONArray("usenet_privs_list");
						permissions = new ArrayList<ChooseBottleActivity.BottlePermission>();
                        BottlePermission permission;
						for (int i = 0; i < arrays.length(); i++) {
							permission = new BottlePermission();
							JSONObject priobj = arrays.getJSONObject(i);
							permission.bottleId = priobj.getInt("nettypeid");
							permission.enable = priobj.getInt("enable");
							permission.reason = priobj.getString("reason");
							permission.useterm = priobj.getString("nettype_useterm");
							permissions.add(permission);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//获取匹配瓶子的权限
	
	private void getMatchPermission() {
		// Match version: a non-zero authok with a "usematch_privs_list" builds entries whose tags
		// fill matchtags_list; exceptions are only printed.
		String url = "https://203.0.113.10/openapi/get_usematch_priv.json";
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (null != result) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				if (authok == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler,
							init_permission_error, errmsg);
					handler.sendMessage(msg);
				} else if (obj.has("usematch_privs_list")) {
					JSONArray arrays = obj.getJSONArray("usematch_privs_list");
					permissions = new ArrayList<ChooseBottleActivity.BottlePermission>();
					BottlePermission permission;
					for (int i = 0; i < arrays.length(); i++) {
						permission = new BottlePermission();
						JSONObject priobj = arrays.getJSONObject(i);
						permission.bottleId = priobj.getInt("matchtypeid");
						permission.enable = priobj.getInt("enable");
						permission.reason = priobj.getString("reason");
						permission.useterm = priobj.getString("matchtype_useterm");
						if(priobj.has("matchtags_list")){
							JSONArray arrays_tag = priobj.getJSONArray("matchtags_list");
							for(int j=0;j<arrays_tag.length();j++){
								JSONObject priobj_tab = arrays_tag.getJSONObject(j);
								int tagid = priobj_tab.getInt("tagid");
								String content = priobj_tab.getString("content");
								ChooseBottleActivity.MatchTag matchTag = new MatchTag();
								matchTag.tagid = tagid;
								matchTag.content = content;
								permission.matchtags_list.add(matchTag);
							}
						}
						permissions.add(permission);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// While the popup is open, back only closes it and the key is consumed; the next back
		// press reaches the parent handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && pop.isShowing()) {
			pop.dismiss();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Returns false in every case, so the Handler's own handleMessage also runs after this
	 * callback.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Adapters read their list field on each call, so they show whatever the loading step left
		// there, or nothing if it stayed null.
		case init_bottle_info:
			if(type.equals("throw")){
				typeAdapter = new BottleTypeAdapter();
				gridView.setAdapter(typeAdapter);
			}else if(type.equals("match")){
				matchApater = new BottleMatchTypeAdapter();
				gridView.setAdapter(matchApater);
			}else{
				netAdapter = new BottleNetTypeAdapter();
				gridView.setAdapter(netAdapter);
			}
			break;
		// Only the throw mode reacts, opening the settings screen with the stored id and the
		// current coordinates.
		case init_location:
			if(type.equals("throw")){
				Intent intent = new Intent(this, ThrowBottleSettingActivity.class);
				intent.putExtra("bttype_id", bottleId);
				intent.putExtra("bt_geo_lng",AppContext.getInstance().getLongitude() );
				intent.putExtra("bt_geo_lat",AppContext.getInstance().getLatitude());
				startActivity(intent);
			}
			break;
		case gain_bottle_success:
			try {
				
				Object [] objs = (Object[]) msg.obj;
				onToast((String)objs[0]);
				Intent intent = new Intent(this,BottleTipsActivity.class);
				intent.putExtra("type", "try");
				// objs[1] is gainbt_type boxed as Integer; toString then parseInt yields the same
				// int (3 becomes "3" and back to 3), sent under the "bottleId" key.
				intent.putExtra("bottleId", Integer.parseInt(objs[1].toString()));
				intent.putExtra("gainbt_msg",objs[2].toString() );
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			break;
		case gain_bottle_error:
		case init_permission_error:
			onToast((String)msg.obj);
			break;
		case we_match_success:
			try {
				Object [] objs = (Object [])msg.obj;
				onToast((String)objs[0]);
				final Intent intent = new Intent(this, HomeActivity.class);
				// Sets the fragment's static mode and the app-wide refresh and tab flags before
				// starting the home screen, then finishes so this screen leaves the back stack.
				BottleFragment.mode = 1;
				AppContext.getInstance().setRefreshBottleTimeline(true);// 漂流选项卡
				AppContext.getInstance().setCurrentItem(1);
				startActivity(intent);
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Count is 0 while bottltTypes is null, so the grid stays empty until loading completes.
	 * getView reuses recycled views through the ViewHolder stored as the tag and loads each icon
	 * through loader with a fixed placeholder.
	 */
	public class BottleTypeAdapter extends BaseAdapter {

		public int getCount() {
			return   bottltTypes == null ? 0 : bottltTypes.size();
		}

		public Object getItem(int position) {
			return   bottltTypes == null ? null :bottltTypes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled view already carries the holder set by setTag in the branch below, so
			// findViewById runs only for new views.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.choose_bottle_griditem, null);
				holder.bottle_icon = (ImageView) view
						.findViewById(R.id.choose_bottle_bottle_icon);
				holder.bottle_name = (TextView) view
						.findViewById(R.id.choose_bottle_bottle_name);

				view.setTag(holder);
			}

			final BottleTypeEntry entry = bottltTypes.get(position);
			if (null != entry) {
				loader.DisplayImage(entry.getBttype_sjwicon(),
						holder.bottle_icon, R.drawable.bottle_type_1);

				holder.bottle_name.setText(entry.getBttype_name());
			}
			return view;
		}
	}

	/**
	 * Same pattern as the throw adapter, backed by bottleNetTypes and the net entry's icon and
	 * name.
	 */
	public class BottleNetTypeAdapter extends BaseAdapter {

		public int getCount() {
			return   bottleNetTypes == null ? 0 : bottleNetTypes.size();
		}

		public Object getItem(int position) {
			return   bottleNetTypes == null ? null :bottleNetTypes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.choose_bottle_griditem, null);
				holder.bottle_icon = (ImageView) view
						.findViewById(R.id.choose_bottle_bottle_icon);
				holder.bottle_name = (TextView) view
						.findViewById(R.id.choose_bottle_bottle_name);

				view.setTag(holder);
			}

			final BottleNetTypeEntry entry = bottleNetTypes.get(position);
			if (null != entry) {
				loader.DisplayImage(entry.getNettype_sjwicon(),
						holder.bottle_icon, R.drawable.bottle_type_1);

				holder.bottle_name.setText(entry.getNettype_name());
			}
			return view;
		}
	}
	/**
	 * Same pattern again, backed by bottleMatchTypes and the match entry's icon and name.
	 */
	public class BottleMatchTypeAdapter extends BaseAdapter {

		public int getCount() {
			return   bottleMatchTypes == null ? 0 : bottleMatchTypes.size();
		}

		public Object getItem(int position) {
			return   bottleMatchTypes == null ? null :bottleMatchTypes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.choose_bottle_griditem, null);
				holder.bottle_icon = (ImageView) view
						.findViewById(R.id.choose_bottle_bottle_icon);
				holder.bottle_name = (TextView) view
						.findViewById(R.id.choose_bottle_bottle_name);

				view.setTag(holder);
			}

			final MatchTypeEntry entry = bottleMatchTypes.get(position);
			if (null != entry) {
				loader.DisplayImage(entry.getMatchtype_sjwicon(),
						holder.bottle_icon, R.drawable.bottle_type_1);

				holder.bottle_name.setText(entry.getMatchtype_name());
			}
			return view;
		}
	}
	/**
	 * Holds the two child views of one grid cell so recycled cells skip the lookups; all three
	 * adapters share it because they inflate the same layout.
	 */
	public static class ViewHolder {
		ImageView bottle_icon;
		TextView bottle_name;
	}
}

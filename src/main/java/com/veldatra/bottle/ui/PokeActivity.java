/*
 * Shows a list of pokes the user can pick, sends the chosen one with a typed message to the
 * server, then finishes and sets refresh flags or a result for the screen that launched it. On
 * create it shows the pokes and types cached in local tables. When that cache is empty it fetches
 * both from the server and stores them. Work is started through UICore.eventTask, which hands a
 * message code to execute. execute reports back by posting the same codes to a Handler, whose
 * handleMessage updates the views on the main thread. The intent extras type, objid and
 * return_type decide what is sent and which refresh flags are set afterwards.
 */
package com.veldatra.bottle.ui;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.PokeTable;
import com.veldatra.bottle.db.PokeTypesTable;
import com.veldatra.bottle.domain.PokeInfo;
import com.veldatra.bottle.domain.PokeTypeEntry;
import com.veldatra.bottle.domain.PokesEntry;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ImageLoader;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PokeActivity extends BasicActivity implements BasicUIEvent,Handler.Callback,View.OnClickListener  {
	
	private ImageLoader loader;

	/**
	 * These codes serve both as execute commands and as Handler message codes. poke_filter and
	 * get_poke_list_success mean one thing in execute (filter, fetch) and another in handleMessage
	 * (show list, refresh views).
	 */
	private static final int poke_success = 1;
	private static final int error = 0;
	private static final int get_poke_list_success = 2;
	private static final int poke_filter = 3;
	
	/**
	 * Set when a list item is tapped and read only after the edit screen returns, so it must keep
	 * its value across the round trip through onActivityResult.
	 */
	private int pokeid;
	private Handler handler;
	private PokeAdapter adapter;
	/**
	 * Page number sent with the list request; the type dialog resets it to 0 on every choice.
	 */
	private int page = 0;
	private String return_type ;
	private int type;
	private int objid;
	private PokeTable pokeTab;
	private List<PokesEntry> pokeList; 
	private List<PokeTypeEntry> pokeTypesList;
	private PokeTypesTable pokeTypeTab;
	/**
	 * Selected poke type id; 0 means all types and turns off filtering in execute.
	 */
	private int ptid = 0;
	private ImageView backView;
	private TextView tv_poke_type;
	private LinearLayout ll_type_poke;
	private View loadMoreView;
	
	private CustomListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poke_list);
		// type and objid default to 0 when absent and are sent unchanged with the poke;
		// return_type may be null.
		type = getIntent().getIntExtra("type", 0);
		objid = getIntent().getIntExtra("objid", 0);
		return_type = getIntent().getStringExtra("return_type");
		loader = new ImageLoader(this, "mobibottle/bttimeline");
		handler = new Handler(this);
		// Must run before the cache branch below, which changes ll_type_poke and tv_poke_type.
		initWidget();
		pokeTab = new PokeTable();
		pokeTypeTab = new PokeTypesTable();
		pokeList = pokeTab.getPokeList();
		if (pokeList != null && pokeList.size() > 0) {
			pokeTypesList = pokeTypeTab.getPokeTypeList();
			if (pokeTypesList != null && !pokeTypesList.isEmpty()) {
				ll_type_poke.setVisibility(View.VISIBLE);
				tv_poke_type.setText(getString(R.string.public_all));
			} else {
				ll_type_poke.setVisibility(View.GONE);
			}
			// With a non-empty cache no request is made: the whole cached list goes straight to
			// the handler as poke_filter, which builds the adapter without passing through
			// execute.
			Message msgMessage = handler.obtainMessage(poke_filter, pokeList);
			handler.sendMessage(msgMessage);
		} else {
			// Cache empty, so fetch from the server; the null object is not used by that branch.
			UICore.eventTask(this, this, get_poke_list_success, "", null);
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
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		ll_type_poke = (LinearLayout) findViewById(R.id.ll_type_poke);
		ll_type_poke.setOnClickListener(this);
		tv_poke_type = (TextView) findViewById(R.id.tv_poke_type);
		listView = (CustomListView) findViewById(R.id.poke_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are one more than adapter positions, so position 1 shows entry 0.
				// The position equal to getCount()+1 lies past the last entry and is ignored.
				if (arg2 != adapter.getCount()+1) {
					PokesEntry entry = (PokesEntry) adapter.getItem(arg2-1);
					// The chosen id is kept in a field because EditPokeActivity is started without
					// it, and the poke is only sent once that screen returns.
					pokeid = entry.getPokeid();
					Intent intent = new Intent(PokeActivity.this,EditPokeActivity.class);
					startActivityForResult(intent, 100);
				} 
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK reply to request 100 sends the poke; the text typed on the edit screen
		// becomes the message.
		if (resultCode == RESULT_OK) {
			if (requestCode ==  100) {
				String user_input = data.getStringExtra("user_input");
				UICore.eventTask(this, this, poke_success, "", user_input);
			} 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case poke_success:
			// obj here is the user_input string passed from onActivityResult.
			doPokeOperate(pokeid,(String) obj,type,objid);
			break;
		case get_poke_list_success:
			getPokeslist(ptid,page);
			break;
		case poke_filter:
			// Filters into a new list so pokeList itself stays whole for later choices; for
			// example, ptid 2 keeps only entries whose poke type id is 2.
			List<PokesEntry> temp = new ArrayList<PokesEntry>();
			if (ptid == 0) {
				temp.addAll(pokeList);
			} else {
				for (int i = 0; i < pokeList.size(); i++) {
					if (pokeList.get(i).getPoketypeid() == ptid) {
						temp.add(pokeList.get(i));
					}
				}
			}
			Message msgMessage = handler.obtainMessage(poke_filter, temp);
			handler.sendMessage(msgMessage);
			break;
		default:
			break;
		}
	}

	/**
	 * Returning false lets the Handler also run its own handleMessage after this one.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case error:
			onToast((String) msg.obj);
			break;
		case poke_success:
			// After the success toast, type decides which screen learns of the new poke. Some
			// branches set a result intent with need_refresh, while others only set AppContext
			// flags. Types 1, 2, 3 and 5 change nothing when their matching from-time flag is
			// already set.
			onToast((String) msg.obj);
			if (type == 3) {
				if (!AppContext.getInstance().isFromExchangeTime()) {
					if (return_type.equals(ExchangeInfoDetailActivity.class.getSimpleName())) {
						Intent intent = new Intent(this,ExchangeInfoDetailActivity.class);
						AppContext.getInstance().setFromExchangeInfo(true);
						intent.putExtra("need_refresh", true);
						setResult(RESULT_OK, intent);
					} else if (return_type.equals(ExchangePicDetailActivity.class.getSimpleName())) {
						AppContext.getInstance().setFromExchangePicSession(true);
						Intent intent = new Intent(this, ExchangePicDetailActivity.class);
						intent.putExtra("need_refresh", true);
						setResult(RESULT_OK, intent);
					}
				}
			} else if (type == 2) {
				if (!AppContext.getInstance().isFromExchangeTime()) {
					Intent intent = new Intent(this, ExchangePicDetailActivity.class);
					AppContext.getInstance().setFromExchangePicSession(true);
					intent.putExtra("need_refresh", true);
					setResult(RESULT_OK, intent);
				}
			} else if (type == 1) {
				if (!AppContext.getInstance().isFromBottleTime()) {
					if (return_type != null) {
						if (return_type.equals(BottleDetailActivity.class.getSimpleName())) {//返回瓶子详情
							AppContext.getInstance().setBottleDetailActNeedRefresh(true);
							Intent intent = new Intent(this, BottleDetailActivity.class);
							intent.putExtra("need_refresh", true);
							setResult(RESULT_OK, intent);
						} else if (return_type.equals(BottleSingleActivity.class.getSimpleName())) {
							AppContext.getInstance().setFromBottleSingle(true);
							Intent intent = new Intent(this, BottleSingleActivity.class);
							intent.putExtra("need_refresh", true);
							setResult(RESULT_OK, intent);
						}
					}
				}
			} else if (type == 0) {
				if (return_type != null) {
					if (return_type.equals(ConversationListActivity.class.getSimpleName())) {
						AppContext.getInstance().setConversationListActRefresh(true);
					} else if (return_type.equals(PhotoTimelineFragment.class.getSimpleName())) {
						AppContext.getInstance().setFromPhotoTimeline(true);
					} else if (return_type.equals(PhotoSingleActivity.class.getSimpleName())) {
						
					}
				}
			} else if (type == 4) {
				if (return_type != null) {
					if (return_type.equals(BottleDetailActivity.class.getSimpleName())) {
						AppContext.getInstance().setBottleDetailActNeedRefresh(true);
						Intent intent = new Intent(this,BottleDetailActivity.class);
						intent.putExtra("need_refresh", true);
						setResult(RESULT_OK, intent);
					} else if (return_type.equals(BottleFragment.class.getSimpleName())) {
						AppContext.getInstance().setFromBottleTime(true);
					}
				}
			} else if (type == 5) {
				if (!AppContext.getInstance().isFromPhotoTimeLine()) {
					if (return_type != null) {
						if (return_type.equals(UserPhotoActivity.class.getSimpleName())) {//返回用户相册
							AppContext.getInstance().setFromUserPhotoActivity(true);
							Intent intent = new Intent(this, UserPhotoActivity.class);
							intent.putExtra("need_refresh", true);
							setResult(RESULT_OK, intent);
						} else if (return_type.equals(PhotoTimelineFragment.class.getSimpleName())) {
							AppContext.getInstance().setFromPhotoTimeline(true);
						} else if (return_type.equals(PhotoSingleActivity.class.getSimpleName())) {
							AppContext.getInstance().setPhotoSingleActRefresh(true);
						}
					}
				}
			} else if (type == 6) {
				if (return_type != null) {
					if (return_type.equals(UserPhotoActivity.class.getSimpleName())) {//返回用户相册
						AppContext.getInstance().setFromUserPhotoActivity(true);
						Intent intent = new Intent(this, UserPhotoActivity.class);
						intent.putExtra("need_refresh", true);
						setResult(RESULT_OK, intent);
					} else if (return_type.equals(PhotoTimelineFragment.class.getSimpleName())) {
						AppContext.getInstance().setFromPhotoTimeline(true);
					} else if (return_type.equals(PhotoSingleActivity.class.getSimpleName())) {
						AppContext.getInstance().setPhotoSingleActRefresh(true);
					}
				}
			}
			// The screen closes after every successful poke, whatever the type or return_type.
			finish();
			break;
		case get_poke_list_success:
			updateUI();
			break;
		case poke_filter:
			// Each filter replaces the adapter instead of changing the old one's data.
			adapter = new PokeAdapter((List<PokesEntry>) msg.obj);
			listView.setAdapter(adapter);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears all three from-time flags, so a later poke is not skipped by the checks in
		// handleMessage; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppContext.getInstance().isFromBottleTime()) {
				AppContext.getInstance().setFromBottleTime(false);
			}
			if (AppContext.getInstance().isFromExchangeTime()) {
				AppContext.getInstance().setFromExchangeTime(false);
			}
			if (AppContext.getInstance().isFromPhotoTimeLine()) {
				AppContext.getInstance().setFromPhotoTimeline(false);
			}
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends one GET for up to 1000 pokes of the given type and page with the login credentials. It
	 * caches every returned poke and type before asking for the views to be refreshed.
	 */
	private void getPokeslist(int ptid,int page) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_pokeslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ptid=" + ptid);
		url.append("&count=1000");
		url.append("&page="+page);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				PokeInfo info = gson.fromJson(result, PokeInfo.class);
				// A non-zero authok counts as success; otherwise errmsg is shown as a toast. A
				// null response sends no message at all.
				if (info.getResults().getAuthok() != 0) {
					// The fetched lists replace the fields that later filters and the type dialog
					// read.
					pokeList = info.getPokes_list();
					pokeTypesList = info.getPoketypes_list();
					for (PokesEntry entry : pokeList) {
						pokeTab.savePoke(entry);
					}
					for (PokeTypeEntry entry : pokeTypesList) {
						pokeTypeTab.savePokeType(entry);
					}
					handler.sendEmptyMessage(get_poke_list_success);
				} else {
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
			// The refresh message follows the error toast, so updateUI still ends the list's
			// refresh state and redraws whatever pokeList already held.
			handler.sendEmptyMessage(get_poke_list_success);
		} 
	}
	

	
	/**
	 * Posts the poke as form fields, with the numeric arguments sent as decimal strings; for
	 * example, objid 0 becomes "0".
	 */
	private void doPokeOperate(int pokeid,String message,int type,int objid){
		String url = "https://203.0.113.10/openapi/poke_op.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("pokeid", pokeid+"");
		paramsMap.put("message", message);
		paramsMap.put("type", type+"");
		paramsMap.put("objid", objid+"");
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				// The reply's results object holds success. A value of 0 sends errmsg to the error
				// toast. Any other value sends successmsg to poke_success, which shows it and
				// closes the screen.
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, poke_success, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// JSON failures, such as a missing results key or success field, also end here as an
			// error toast.
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		} 
	}
	
	/**
	 * Runs on the main thread after a fetch; a null or empty list leaves the previous adapter in
	 * place.
	 */
	private void updateUI() {
		listView.onRefreshComplete();
		if (pokeList != null && !pokeList.isEmpty()) {
			adapter = new PokeAdapter(pokeList);
			listView.setAdapter(adapter);
		}
		// The type bar is shown only when there are types to choose from.
		if (pokeTypesList != null && !pokeTypesList.isEmpty()) {
			ll_type_poke.setVisibility(View.VISIBLE);
			tv_poke_type.setText(getString(R.string.public_all));
		} else {
			ll_type_poke.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			// The top-bar back clears the bottle and exchange flags before finishing.
			if (AppContext.getInstance().isFromBottleTime()) {
				AppContext.getInstance().setFromBottleTime(false);
			}
			if (AppContext.getInstance().isFromExchangeTime()) {
				AppContext.getInstance().setFromExchangeTime(false);
			}
			finish();
		} else if (v == ll_type_poke) {
			// Passes the field, so the dialog opens only after types have been loaded from the
			// cache or the server.
			showTypeAction(pokeTypesList);
		}
	}
	
	private void showTypeAction(final List<PokeTypeEntry> pokeTypesList) {
		if (pokeTypesList == null||pokeTypesList.isEmpty()) {
			return;
		}
		// Choice 0 is "all" and choice i+1 is type i; with three types the dialog has four
		// entries, and tapping entry 2 picks pokeTypesList.get(1).
		String[] choices = new String[pokeTypesList.size() + 1];
		choices[0] = getString(R.string.public_all);
		for (int i = 0; i < pokeTypesList.size(); i++) {
			choices[i+1] = pokeTypesList.get(i).getPoketype_title();
		}
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Both branches refilter the stored list through poke_filter in execute.
						// ptid must be set before that call because execute reads the field.
						page = 0;
						if (which == 0) {
							ptid = 0;
							tv_poke_type.setText(getString(R.string.public_all));
							UICore.eventTask(PokeActivity.this, PokeActivity.this, poke_filter, "", null);
						} else {
							ptid = pokeTypesList.get(which - 1).getPoketype_id();
							tv_poke_type.setText(pokeTypesList.get(which - 1).getPoketype_title());
							UICore.eventTask(PokeActivity.this, PokeActivity.this, poke_filter, "", null);
						}
					}

				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Holds the given list by reference; filtering builds a new list and a new adapter instead of
	 * changing this one.
	 */
	public class PokeAdapter extends BaseAdapter{
		
		private List<PokesEntry> pokeList;
		
		public PokeAdapter(List<PokesEntry> pokeList) {
			this.pokeList = pokeList;
		}
		
		@Override
		public int getCount() {
			return pokeList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return  pokeList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only when its id is the item layout's id. Any other view
			// is replaced by a freshly inflated row whose tag carries a new ViewHolder.
			if (convertView != null && convertView.getId() == R.id.poke_list_item_layout) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.poke_list_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.poke_item_avatar);
				holder.tv_poke_title = (TextView) convertView.findViewById(R.id.tv_poke_title);
				convertView.setTag(holder);
			}
			final PokesEntry entry = pokeList.get(position);
			if (entry != null) {
				// transparent_none is shown until the picture loads.
				loader.DisplayImage(entry.getPoke_pic_url(),holder.avatarView,R.drawable.transparent_none);
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If the cached picture cannot be read, the thumbnail extra stays null and
						// the viewer still opens with the full picture URL.
						byte[] tempBytes = null;
						try {
							 tempBytes = ServiceUtils.getImageFileForSticker(entry.getPoke_pic_url(),"mobibottle/bttimeline",getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(PokeActivity.this,TranslucentActivity.class);
						intent.putExtra("thumbnail", tempBytes);
						intent.putExtra("pic_big", entry.getPoke_pic_url());
						startActivity(intent);
						overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
					}
				});
				holder.tv_poke_title.setText(entry.getPoke_title());
			} 
			return convertView;
		}
	} 
	
	/**
	 * Kept in each row's tag, so getView skips the findViewById lookups when a row is reused.
	 */
	public static class ViewHolder {
		ImageView avatarView;
		TextView tv_poke_title;
	}
}

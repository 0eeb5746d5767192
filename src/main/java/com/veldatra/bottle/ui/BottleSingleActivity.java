/*
 * Shows one bottle, picked by the "btid" intent extra, and lets the user open, drop, like, reply
 * to, copy, forward and control doodling on it. A user action stores the bottle id in the btId
 * field and passes an event code to UICore.eventTask. execute maps each code to a request method,
 * which builds a query URL carrying the login uid and token, does an HTTP GET, parses the JSON and
 * posts a result code to the handler. handleMessage, bound to the handler made in onCreate, shows
 * toasts, requests the timeline again, or rebuilds the card through setViewVlaue from the first
 * entry of mBottleList. Some constants, such as EXEU_GET_TIMELINE and EXEU_SET_BTPIC_PAINT, serve
 * both as the event code and as the success message.
 */
package com.veldatra.bottle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenu.SateliteClickedListener;
import android.view.ext.SatelliteMenuItem;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.adapter.GridLikeAdapter;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.BottleEntry;
import com.veldatra.bottle.domain.BottleFeedEntry;
import com.veldatra.bottle.domain.BottleInfo;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.BottleTimelineInfo;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.LocationEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.ElasticScrollView;
import com.veldatra.bottle.widget.HorizontalListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 单个瓶子单元信息
 */
public class BottleSingleActivity extends  BasicActivity implements BasicUIEvent,OnClickListener,Callback {
	/**
	 * Back arrow in the top bar; its listener in initLayout only calls finish.
	 */
	private ImageView iv_back;
	/**
	 * Top-bar menu image; tapping it opens HomeActivity with currentItem 1 and then finishes this
	 * screen.
	 */
	private ImageView iv_menu;

	/**
	 * Like/unlike popup, built once in initLikePopup and toggled by showInfoPopupWindow; its two
	 * images report to this activity's onClick, which queues the like or unlike event.
	 */
	private CustomPopupWindow mLikePopview;
	
	 View mContentView = null;
	    
	    ElasticScrollView elasticScrollView = null;
	    
	    
	    /**
	     * Built in onCreate with this activity as its Callback, so every result the request
	     * methods post reaches handleMessage on the thread that ran onCreate.
	     */
	    private Handler handler;
	    
	    /**
	     * Timeline page sent as the page query parameter. Pull-to-refresh, onResume and
	     * onActivityResult reset it to 1 before reloading, and nothing in this class increases it.
	     */
	    private int page = 1;
	    /**
	     * Ids of the satellite menu items, matched in the eventOccured switch of initSateMenu.
	     */
	    private final int menu_wematch = 106;
	    private final int menu_uploadphoto = 105;
	    private final int menu_exprofile = 104;
	    private final int menu_exphoto = 103;
	    private final int menu_gainbt = 102;
	    private final int menu_sendbt = 101;
	    /**
	     * Event and message code whose payload is an Object array holding a bottle type id and a
	     * LocationEntry; execute forwards the payload to the handler unchanged.
	     */
	    private final int throw_bottle_init_location = 27;
	    /**
	     * Message code posted when the stored login user's basic info is marked as not filled in.
	     */
	    private final int user_baseinfo_notfull = 100;
	    
	    /**
	     * Bottle type row for the bottle on screen, looked up from the local BottleTypeTable on
	     * each setViewVlaue call.
	     */
	    private BottleTypeEntry entry;
		
		/**
		 * These codes are used both as event codes for execute and as Message.what values for
		 * handleMessage; one number may mean a request on one side and its success on the other.
		 */
		private final static int EXEU_REFRESH_CONTENT = 7;
		private final static int EXEU_GET_TIMELINE = 18;
		private final static int EXEU_GET_TIMELINE_FAILED = 19;
		private final static int EXEU_OPEN_BOTTLE_OPERATION = 20;
		private final static int EXEU_OPEN_BOTTLE_SUCCESS = 21;
		private final static int EXEU_OPEN_BOTTLE_FAILED = 22;
		private final static int EXEU_LIKE_OPERATION = 12;
		private final static int EXEU_UNLIKE_OPERATION = 13;
		private final static int EXEU_LIKE_OPERATION_FAILED = 14;
		private final static int EXEU_GET_DATA_NOTHING = 17;
		private final static int EXEU_GET_DATA_FAILED = 23;
		private final static int EXEU_DROP_BOTTLE_SUCCESS = 24;
		private final static int EXEU_DROP_BOTTLE_FAILED = 25;
		private final static int EXEU_DROP_BOTTLE_OPERATION = 26;
		private final static int EXEU_SEND_BOTTLE_PRIV_SUCCESS = 9;
		private final static int EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE = 10;
		private final static int EXEU_SEND_BOTTLE_PRIV_FAILED = 11;
		private final static int EXEU_SET_BTPIC_PAINT = 28;
		private final static int EXEU_GET_BOTTLE_PRIV_OPERATION = 8;
		/**
		 * Last parsed timeline response; its results block decides success and its bottle list
		 * feeds mBottleList.
		 */
		private BottleTimelineInfo bottlelist;
		/**
		 * Set by the refresh event so that handleMessage ends the pull-to-refresh animation once
		 * the reload succeeds or fails.
		 */
		private boolean isRefresh;
		/**
		 * Pull-to-refresh container; initLayout sets its scroll view and footer fields before a
		 * refresh can fire.
		 */
		private TryRefreshableView rv;
		private ScrollView sv;
		/**
		 * Host for the single bottle card; cleared and refilled by setViewVlaue and cleared after
		 * a successful drop.
		 */
		private LinearLayout ll_content;
		
		/**
		 * Bottle id that execute passes to every request. The do... helpers and
		 * showInfoPopupWindow overwrite it before queuing their event, so it holds the most
		 * recently acted-on bottle.
		 */
		private int btId;
		/**
		 * Bottle type id used only by the send-permission request; set together with btId in
		 * doSendSingleBtPri.
		 */
		private int btTypeId;
		/**
		 * Bottles from the latest timeline or open-bottle response; only the entry at index 0 is
		 * drawn.
		 */
		private List<BottleEntry> mBottleList;
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bottle_single);
			// A missing extra gives 0, and that 0 is still sent as the btid parameter.
			btId = getIntent().getIntExtra("btid", 0);
			// Created before the init methods run, so listeners and runnables set up there can
			// post to it.
			handler = new Handler(this);
			initLayout();
			initLikePopup();
			initSateMenu();
			// Initial load; getTimeLine posts EXEU_GET_TIMELINE on success and handleMessage then
			// draws the bottle.
			UICore.eventTask(this, this, EXEU_GET_TIMELINE, "", null);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Ends the analytics session that onResume starts.
			MobclickAgent.onPause(this);
		}

		/**
		 * Maps an event code to its request method. Requests read the shared btId field rather
		 * than a parameter, so callers must set btId before queuing the code. The first load and a
		 * refresh both request timeline mode 4; the refresh case differs only by also setting
		 * isRefresh.
		 */
		@Override
		public void execute(int mes, Object obj) {
			switch (mes) {
				case EXEU_REFRESH_CONTENT:  //刷新页面
					isRefresh = true;
					getTimeLine(4,btId);
					break;
				case EXEU_GET_TIMELINE:
					getTimeLine(4,btId);
					break;
				case EXEU_OPEN_BOTTLE_OPERATION:
					openBottle(btId);
					break;
				case EXEU_LIKE_OPERATION:
					likeOperation(btId,1);
					break;
				case EXEU_UNLIKE_OPERATION:
					likeOperation(btId,2);
					break;
				case EXEU_DROP_BOTTLE_OPERATION:
					dropBottle(btId);
					break;
				case EXEU_GET_BOTTLE_PRIV_OPERATION:
					getSendSingleBtPriv(btTypeId,btId);
					break;
				// The payload is not inspected here; handleMessage later casts it to an Object
				// array.
				case throw_bottle_init_location:
					Object obtain = obj;
					Message msg = Message.obtain(handler,throw_bottle_init_location, obtain);
					this.handler.sendMessage(msg);
					break;
				case EXEU_SET_BTPIC_PAINT:
					// The payload is the Integer optype from doPicPaint; unboxing a null payload
					// throws a NullPointerException.
					int optype = (Integer)obj;
					setBtpicPaint(btId,optype);
					break;
				default:
					break;
			}
		}
		
		
		/**
		 * Asks the server to change whether the bottle picture may be doodled on. optype is 1 when
		 * the toggle showed doodling allowed and 0 when it showed blocked. A success value of 0
		 * posts errmsg as EXEU_GET_TIMELINE_FAILED, reusing that code's toast; any other value
		 * posts successmsg as EXEU_SET_BTPIC_PAINT, which toasts and reloads. A null response or
		 * an exception posts nothing.
		 */
		private void setBtpicPaint(int btid,int optype) {
			this.btId = btid;
			StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_btpic_paint.json");
			url.append("?clitype=2");
			url.append("&language="+AppContext.language);
			url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
			url.append("&login_token="+AppContext.getInstance().getLogin_token());
			url.append("&btid="+btid);
			url.append("&optype="+optype);
			// Logs the URL with the exact "&login_token=<token>" text removed by replace; every
			// request method in this class logs its URL the same way.
			ServiceUtils.dout("setBtpicPaint url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
			try {
				String result = HttpUtils.doGet(url.toString());
				ServiceUtils.dout("setBtpicPaint result:"+result);
				if(result!=null){
					// The response must be an object with a "results" object; a missing key makes
					// org.json throw a JSONException, which the catch only prints.
					JSONObject resultObj = new JSONObject(result).getJSONObject("results");
					int authok = resultObj.getInt("success");
					if(authok==0){
						String errmsg = resultObj.getString("errmsg");
						Message msg = Message.obtain(handler,EXEU_GET_TIMELINE_FAILED, errmsg);
						this.handler.sendMessage(msg);
					}else{
						String successmsg = resultObj.getString("successmsg");
						Message msg = Message.obtain(handler,EXEU_SET_BTPIC_PAINT, successmsg);
						this.handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Builds the floating satellite menu with five items, each carrying a menu constant as its
		 * id. Every tap waits 500 ms on a new thread before acting, so the menu's own closing runs
		 * first.
		 */
		private void initSateMenu() {
			SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
			menu.setVisibility(View.VISIBLE);
	        List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
	        items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
	        items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
	        items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
	        items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
	        items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
	        menu.addItems(items);

	        menu.setOnItemClickedListener(new SateliteClickedListener() {
	            public void eventOccured(int id) {
	            	switch (id) {
					case menu_uploadphoto:
						// Waits half a second on a worker thread, then posts the upload dialog
						// runnable to the handler, so the dialog is built on the handler's thread
						// and not on the worker.
						new Thread(){

							@Override
							public void run() {
								try {
									sleep(500);
									handler.post(runnable);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_exphoto:
						new Thread(){

							@Override
							public void run() {
								try {
									sleep(500);
									handler.post(runnableExchange);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_exprofile:
						new Thread(){

							@Override
							public void run() {
								try {
									sleep(500);
									// Reads the logged-in user's row from the local table; a
									// basicinfo_fullfill of 0 posts user_baseinfo_notfull instead
									// of opening the friend picker with choose_friend_type 2.
									LoginUserInfoTable user_db = new LoginUserInfoTable();
									LoginUserInfoEntry loginUser = user_db.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
									if(loginUser.getBasicinfo_fullfill()==0){
										handler.sendEmptyMessage(user_baseinfo_notfull);
									}else{
										Intent exchangeFileIntent = new Intent(BottleSingleActivity.this,ChooseFriendActivity.class);
										exchangeFileIntent.putExtra("choose_friend_type", 2);
										startActivity(exchangeFileIntent);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_gainbt:
						new Thread(){

							@Override
							public void run() {
								try {
									sleep(500);
									// The gain, send and match cases differ only in the "type"
									// extra given to ChooseBottleActivity: "try", "throw" or
									// "match".
									Intent tryIntent = new Intent(BottleSingleActivity.this, ChooseBottleActivity.class);
									tryIntent.putExtra("type", "try");
									startActivity(tryIntent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_sendbt:
						new Thread(){

							@Override
							public void run() {
								try {
									sleep(500);
									Intent throwIntent = new Intent(BottleSingleActivity.this, ChooseBottleActivity.class);
									throwIntent.putExtra("type", "throw");
									startActivity(throwIntent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_wematch:
						
						new Thread(){

							@Override
							public void run() {
								try {
									sleep(500);
									Intent throwIntent = new Intent(BottleSingleActivity.this, ChooseBottleActivity.class);
									throwIntent.putExtra("type", "match");
									startActivity(throwIntent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						break;

					default:
						break;
					}
	            }
	        });
		}
		
	    //上传照片：选择公开或私密
		private Runnable runnable = new Runnable() {
		    	@Override
		    	public void run() {
		    		// Two-choice menu shown when the upload item is tapped. Index 0, the public
		    		// choice, sets sendType "1"; index 1, the private choice, sets "0". Both then
		    		// open ExpandEditActivity in upload_photo mode with albumid 0 and the login
		    		// uid as ouid.
		    		String[] choices = {getString(R.string.menu_upload_photo_public),
		    				getString(R.string.menu_upload_photo_private)};
		    		Dialog dialog = new MenuDialog.Builder(BottleSingleActivity.this).setTitle(R.string.system_info)
		    				.setItems(choices, new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int which) {
		    						dialog.dismiss();
		    						String sendType;
		    						if (which == 0) {
					    				sendType = "1";
			    					} else {
			    						sendType = "0";
			    					}
		    						Intent intent = new Intent(BottleSingleActivity.this, ExpandEditActivity.class);
				    				Bundle b = new Bundle();
				    				b.putString("from_type", "upload_photo");
				    				b.putInt("albumid", 0);
				    				b.putInt("ouid", AppContext.getInstance().getLogin_uid());
				    				b.putString("sendType", sendType);
				    				intent.putExtras(b);
				    				startActivity(intent);
		    					}
		    				}).create();
		    		// Touching outside the menu dismisses it without choosing anything.
		    		dialog.setCanceledOnTouchOutside(true);
		    		dialog.show();
		    	}
		};
		
	    //交换：动态或名片
		private Runnable runnableExchange = new Runnable() {
		    	@Override
		    	public void run() {
		    		// Two-choice exchange menu. Index 0 opens ChooseFriendActivity with
		    		// choose_friend_type 3 at once; index 1 first checks the logged-in user's
		    		// basicinfo_fullfill and opens it with type 2 only when that value is not 0.
		    		String[] choices = {getString(R.string.exchange_bt_ex_photo),
		    				getString(R.string.exchange_bt_ex_profile)};
		    		Dialog dialog = new MenuDialog.Builder(BottleSingleActivity.this).setTitle(R.string.system_info)
		    				.setItems(choices, new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int which) {
		    						dialog.dismiss();
		    						if(which==0){//交换动态
		    							Intent exchangeInfoIntent = new Intent(BottleSingleActivity.this,ChooseFriendActivity.class);
		    							exchangeInfoIntent.putExtra("choose_friend_type", 3);
		    							startActivity(exchangeInfoIntent);
		    						
		    						}else if(which==1){//交换名片
		    							LoginUserInfoTable user_db = new LoginUserInfoTable();
			    						LoginUserInfoEntry loginUser = user_db.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
			    						// A value of 0 posts user_baseinfo_notfull to the handler
			    						// instead of opening the picker.
			    						if(loginUser.getBasicinfo_fullfill()==0){
			    							handler.sendEmptyMessage(user_baseinfo_notfull);
			    						}else{
			    							Intent exchangeFileIntent = new Intent(BottleSingleActivity.this,ChooseFriendActivity.class);
			    							exchangeFileIntent.putExtra("choose_friend_type", 2);
			    							startActivity(exchangeFileIntent);
			    						}
		    						}
		    					}
		    				}).create();
		    		dialog.setCanceledOnTouchOutside(true);
		    		dialog.show();
		    	}
		};
	       
	    /**
	     * 丢弃瓶子
	     */
	    private void dropBottle(int btId) {
	    	// Asks the server to discard the bottle. success 1 posts successmsg as
	    	// EXEU_DROP_BOTTLE_SUCCESS, which empties the card; any other value posts errmsg as
	    	// EXEU_DROP_BOTTLE_FAILED. Both strings are read before the branch, so a response
	    	// lacking either key throws and posts nothing.
	    	StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/discard_bt.json");
			url.append("?clitype=2");
			url.append("&language="+AppContext.language);
			url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
			url.append("&login_token="+AppContext.getInstance().getLogin_token());
			url.append("&btid="+btId);
			ServiceUtils.dout("dropBottle url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
			try {
				String results = HttpUtils.doGet(url.toString());
				ServiceUtils.dout("dropBottle result:"+results);
				if(results!=null){
					JSONObject obj = new JSONObject(results);
					JSONObject resultObj = obj.getJSONObject("results");
					int success = resultObj.getInt("success");
					String errmsg = resultObj.getString("errmsg");
					String successmsg = resultObj.getString("successmsg");
					if(success==1){
						Message message=handler.obtainMessage(EXEU_DROP_BOTTLE_SUCCESS,successmsg);
						handler.sendMessage(message);
					}else{
						Message message=handler.obtainMessage(EXEU_DROP_BOTTLE_FAILED, errmsg);
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    /**
	     * 打开瓶子，成功后重新获取该瓶子
	     */
	    private void openBottle(int btId) {
	    	// Opens the bottle and, on success, fetches it again so the card shows its opened
	    	// state. A success value other than 1 posts errmsg as EXEU_OPEN_BOTTLE_FAILED.
	    	StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/open_bt.json");
			url.append("?clitype=2");
			url.append("&language="+AppContext.language);
			url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
			url.append("&login_token="+AppContext.getInstance().getLogin_token());
			url.append("&btid="+btId);
			ServiceUtils.dout("openBottle url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
			try {
				String results = HttpUtils.doGet(url.toString());
				ServiceUtils.dout("openBottle result:"+results);
				if(results!=null){
					JSONObject obj = new JSONObject(results);
					JSONObject resultObj = obj.getJSONObject("results");
					int success = resultObj.getInt("success");
					// Both errmsg and successmsg must be present in results; a missing key throws,
					// and the catch below posts EXEU_GET_DATA_FAILED.
					String errmsg = resultObj.getString("errmsg");
					String successmsg = resultObj.getString("successmsg");
					if(success==1){
						// The second request asks timeline mode 4 for this bottle only, without
						// count, page or like/feed limits; its list replaces mBottleList before
						// EXEU_OPEN_BOTTLE_SUCCESS redraws the card.
						StringBuffer minUrl = new StringBuffer("https://203.0.113.10/openapi/get_bt_timeline.json");
						minUrl.append("?clitype=2");
						minUrl.append("&language="+AppContext.language);
						minUrl.append("&login_uid="+AppContext.getInstance().getLogin_uid());
						minUrl.append("&login_token="+AppContext.getInstance().getLogin_token());
						minUrl.append("&mode=4&btid="+btId);
						ServiceUtils.dout("get open bottle url:"+minUrl.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
						String singleResult = HttpUtils.doGet(minUrl.toString());
						// If this second GET returns null, the toString call throws and the catch
						// posts EXEU_GET_DATA_FAILED.
						ServiceUtils.dout("get open bottle results :"+singleResult.toString());
						Gson gson = new Gson();
						BottleTimelineInfo singleBottleInfo = gson.fromJson(singleResult, BottleTimelineInfo.class);
						mBottleList = singleBottleInfo.getBts_list();
						Message message=handler.obtainMessage(EXEU_OPEN_BOTTLE_SUCCESS,successmsg);
						handler.sendMessage(message);
						
					}else{
						Message message=handler.obtainMessage(EXEU_OPEN_BOTTLE_FAILED, errmsg);
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				// Any failure in either request, including JSON or Gson parsing, posts
				// EXEU_GET_DATA_FAILED, which shows the no_more_data toast and ends a pending
				// refresh.
				e.printStackTrace();
				Message message=handler.obtainMessage(EXEU_GET_DATA_FAILED);
				handler.sendMessage(message);
			}
		}
	    /**
	     * 获取瓶子时间轴
	     */
		private void getTimeLine(int mode,int btId) {
			// With no login uid (0) or no token in AppContext, initConfig runs first, and the URL
			// then reads both values again.
			if(AppContext.getInstance().getLogin_uid()==0 || AppContext.getInstance().getLogin_token()==null){
				initConfig();
			}
			StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_bt_timeline.json");
			url.append("?clitype=2");
			url.append("&language="+AppContext.language);
			url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
			url.append("&login_token="+AppContext.getInstance().getLogin_token());
			url.append("&mode="+mode);
			url.append("&btid="+btId);
			// For the first load the query ends with mode=4, the btid from the intent, count=10,
			// page=1, likescount=10 and feedscount=5.
			url.append("&count=10");
			url.append("&page="+page);
			url.append("&likescount=10");
			url.append("&feedscount=5");
			ServiceUtils.dout("timeline url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
			try {
				String result = HttpUtils.doGet(url.toString());
				// A null response posts no message.
				if(result!=null){
					// Prints the whole response to standard output, while the other requests log
					// through ServiceUtils.dout.
					System.out.println("result:"+result);
					Gson gson = new Gson();
					bottlelist = gson.fromJson(result, BottleTimelineInfo.class);
					// authok 1 stores the bottle list and posts an EXEU_GET_TIMELINE message with
					// no payload, since the handler reads mBottleList itself; any other value
					// posts the server errmsg. A response without a results block throws and ends
					// in the catch.
					if(bottlelist.getResults().getAuthok()==1){
						mBottleList = bottlelist.getBts_list();
							Message message = Message.obtain(handler);
							message.what=EXEU_GET_TIMELINE;
							handler.sendMessage(message);
					}else{
						Message message=handler.obtainMessage(EXEU_GET_TIMELINE_FAILED, bottlelist.getResults().getErrmsg());
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message=handler.obtainMessage(EXEU_GET_DATA_FAILED);
				handler.sendMessage(message);
			}
		}
	
	    /**
	     * 获取发瓶子的权限
	     */
	    public void getSendSingleBtPriv(int btTypeId, int btId){
	    	StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_sendsinglebt_priv.json");
			url.append("?clitype=2");
			url.append("&language="+AppContext.language);
			url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
			url.append("&login_token="+AppContext.getInstance().getLogin_token());
			url.append("&bttypeid="+btTypeId);
			ServiceUtils.dout("sendsingleBT private url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
			try {
				String results = HttpUtils.doGet(url.toString());
				ServiceUtils.dout("getsendsinglebt_priv result:"+results);
				if(results!=null){
					JSONObject obj = new JSONObject(results);
					JSONObject resultObj = obj.getJSONObject("results");
					int authok = resultObj.getInt("authok");
					String errmsg = resultObj.getString("errmsg");
					if(authok==1){
						// The permission block sits next to "results" at the top level under
						// sendsinglebt_priv. enable 1 packs type, btid and reason into the message
						// Bundle for handleMessage; any other value posts only the reason string.
						JSONObject array = obj.getJSONObject("sendsinglebt_priv");
						int enable = array.getInt("enable");
						String reason = array.getString("reason");
						if(enable==1){
							Bundle bundle = new Bundle();
							bundle.putInt("type", btTypeId);
							bundle.putInt("btid", btId);
							bundle.putString("reason", reason);
							Message message=handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS);
							message.setData(bundle);
							handler.sendMessage(message);
						}else{
							Message message=handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE,reason);
							handler.sendMessage(message);
						}
					}else{
						Message message=handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_FAILED, errmsg);
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    
		/**
		 * Wires the top-bar buttons and the pull-to-refresh container; must run before any refresh
		 * or setViewVlaue call, which use rv, sv and ll_content.
		 */
		private void initLayout(){
			iv_back = (ImageView)findViewById(R.id.topbar_back);
			iv_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			iv_menu = (ImageView)findViewById(R.id.topbar_menu);
			iv_menu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BottleSingleActivity.this, HomeActivity.class);
					intent.putExtra("currentItem", 1);
					startActivity(intent);
					finish();
				}
			});
			this.sv = (ScrollView)findViewById(R.id.trymySv);
			this.rv=(TryRefreshableView)findViewById(R.id.trymyRV);
			// The refreshable view reads its footer and inner scroll view from public fields, so
			// they are assigned here before the refresh listener is set.
			rv.mfooterView =findViewById(R.id.tryrefresh_footer);
			rv.sv=this.sv;
			ll_content = (LinearLayout)this.findViewById(R.id.ll_content);
			rv.mfooterViewText = (TextView) this.findViewById(R.id.tryrefresh_footer_text);
			// The footer text starts hidden; EXEU_GET_DATA_NOTHING later sets it invisible again.
			rv.mfooterViewText.setVisibility(View.GONE);
			rv.setRefreshListener(new TryRefreshableView.RefreshListener()  {

				@Override
				public void onRefresh() {
					//4：松开刷新
					if(rv.mRefreshState==4){
						// A header refresh starts again from page 1 and queues
						// EXEU_REFRESH_CONTENT, which sets isRefresh so the animation is ended
						// when the reload returns.
						page=1;
						UICore.eventTask(BottleSingleActivity.this,BottleSingleActivity.this, EXEU_REFRESH_CONTENT,null,null);
					}
					// A footer pull is ended at once without a request, so this screen only ever
					// reloads page 1.
					if(rv.mfooterRefreshState==4){
						rv.finishRefresh();
					}
				}
			});
		}
		/**
		 * Rebuilds the whole card for one bottle. Old views in ll_content are removed, the avatar
		 * item is inflated, and the detail layout is placed inside its body. bt_open_drop_show
		 * decides between the unopened panel with open and drop buttons and the full view with
		 * picture, likes, actions and inline comments. Every listener captures this BottleEntry,
		 * so taps act on the bottle drawn here even if btId later changes.
		 */
		private void setViewVlaue(final BottleEntry message) {
			ll_content.removeAllViews();
			View convertView  = LayoutInflater.from(this).inflate(R.layout.bottle_list_avatar_item, null);
			ImageView mAuthorView  = (ImageView)convertView.findViewById(R.id.iv_author_photo);  
			ImageView mBottleType = (ImageView)convertView.findViewById(R.id.iv_bottle_type);
			LinearLayout contentLayout = (LinearLayout)convertView.findViewById(R.id.feed_post_body);
			View view   = LayoutInflater.from(this).inflate(R.layout.bottle_list_detail_item, null);
			TextView  mNickname  = (TextView)view.findViewById(R.id.tv_nickname);  
			TextView  mLocation  = (TextView)view.findViewById(R.id.tv_location);  
			TextView  mTag  = (TextView)view.findViewById(R.id.tv_tag);  
			TextView  mCopyTips  = (TextView)view.findViewById(R.id.tv_copy_info);  
			TextView  mood  = (TextView)view.findViewById(R.id.tv_mood);  
			LinearLayout mBottleContent = (LinearLayout)view.findViewById(R.id.rl_bottle_content);
			TextView  mMessage  = (TextView)view.findViewById(R.id.tv_doing);  
			LinearLayout mPhotoWrapper  = (LinearLayout)view.findViewById(R.id.rl_bottle_content_photo); 
			ImageView mPhotoView  = (ImageView)view.findViewById(R.id.photo); 
			Button bt_drawing = (Button)view.findViewById(R.id.bt_drawing);
			Button bt_allow_draw = (Button)view.findViewById(R.id.bt_allow_draw);
			LinearLayout mLockedPhotoLayout  = (LinearLayout)view.findViewById(R.id.ll_bottle_photo_locked);
			ImageView mLockedPhotoView  = (ImageView)view.findViewById(R.id.iv_locked_photo);
			Button mLockedPhotoTip  = (Button)view.findViewById(R.id.bt_locked_photo_tips);
			LinearLayout mLikeLayout = (LinearLayout)view.findViewById(R.id.comment_button_like);
			ImageView mLikeIcon = (ImageView)view.findViewById(R.id.comment_button_like_icon);
			
			LinearLayout mUnopened_content  = (LinearLayout)view.findViewById(R.id.ll_bottle_unopened_content); 
			TextView mOpen_tips = (TextView)view.findViewById(R.id.tv_bottle_open_tips);
			Button mOpen = (Button)view.findViewById(R.id.bt_bottle_open);
			Button mDrop = (Button)view.findViewById(R.id.bt_bottle_drop);
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.feed_comments);
			Button mComment  = (Button)view.findViewById(R.id.bt_bottle_comment); 
			Button mCopy  = (Button)view.findViewById(R.id.bt_bottle_copy); 
			Button mForward  = (Button)view.findViewById(R.id.bt_bottle_forward); 
			HorizontalListView mLikeGrid = (HorizontalListView)view.findViewById(R.id.ll_comment_like_grid); 
			View line_grid = (View)view.findViewById(R.id.line_like_grid); 
			View line_bt_comment = (View)view.findViewById(R.id.line_bt_comment); 
			RelativeLayout mfeed_item_comment_more = (RelativeLayout)view.findViewById(R.id.feed_comments_more); 
			TextView comments_ellipsis_text = (TextView)view.findViewById(R.id.comments_ellipsis_text); 
			LinearLayout mfeed_comment_layout = (LinearLayout)view.findViewById(R.id.ll_feed_comment_layout); 
			LinearLayout mOp_layout = (LinearLayout)view.findViewById(R.id.ll_botle_op); 
			LinearLayout mOp_location= (LinearLayout)view.findViewById(R.id.ll_botle_op_location); 
			ImageView mOpAvatar = (ImageView)view.findViewById(R.id.bt_opavatar); 
			TextView mFeedContent = (TextView)view.findViewById(R.id.tv_feed_content); 
			TextView mOplocation = (TextView)view.findViewById(R.id.tv_oplocation); 
			TextView mOpDistance = (TextView)view.findViewById(R.id.tv_distance); 
			// The detail layout goes inside the avatar item's body; convertView itself is added to
			// ll_content only at the end, after every field and listener is set.
			contentLayout.addView(view);
			try {
				// An exception from either image call or from the bottle type lookup lands in the
				// catch, which only resets the author avatar; the type icon then stays as it was.
				imageLoader.displayImage(message.getBt_avatar(),mAuthorView,Utility.getOptions_big_avatar(),Utility.getImageLoadingListenerInstance());
				BottleTypeTable btt = new BottleTypeTable();
				entry = btt.getBottleType(message.getBttypeid());
				imageLoader.displayImage(entry.getBttype_sjdicon(), mBottleType, Utility.getOptions_bottletypes(), Utility.getImageLoadingListenerInstance());
			} catch (Exception e1) {
				e1.printStackTrace();
				mAuthorView.setImageResource(R.drawable.avatar_default_big);
			} 
			// Tapping the author avatar opens that user's space with the bottle's uid as ouid.
			mAuthorView.setOnClickListener(new OnClickListener() {
		 		
		 		@Override
					public void onClick(View v) {
		 			int ouid = message.getBt_uid();
		 			Intent spaceIntent = new Intent(BottleSingleActivity.this, UserSpaceActivity.class);
		 			spaceIntent.putExtra("ouid", ouid);
		 			startActivity(spaceIntent);					
					}
		 	});
			// Tapping the bottle-type icon starts the send-permission request for this bottle's
			// type and id.
			mBottleType.setOnClickListener(new OnClickListener() {
		 		
		 		@Override
					public void onClick(View v) {
						doSendSingleBtPri(message.getBttypeid(),message.getBtid());
					}
		 	});
			
			String nickName = "";
			String feed = "";
			// Nickname and feed text go through TextUtil.htmlEncode, are wrapped in blue and black
			// font tags, and are joined into one string for Html.fromHtml; an empty or null part
			// adds nothing.
			if(message.getBt_nickname()!=null && message.getBt_nickname().length()>0){
				nickName = "<font color='#3F99D8'>"+TextUtil.htmlEncode(message.getBt_nickname())+"</font>";
			}
			if(message.getBt_feed()!=null && message.getBt_feed().length()>0){
				feed = "<font color='#000000'>"+TextUtil.htmlEncode(message.getBt_feed())+"</font>";
			}
			mNickname.setText(Html.fromHtml(nickName+feed));
			
			// The location line is shown only when a location exists and bt_open_drop_show is not
			// 1; a non-empty time is put in front as a grey "#time", and a tap opens
			// BottleDetailActivity with type 2.
			if(!TextUtils.isEmpty(message.getBt_location()) && message.getBt_open_drop_show()!=1){
				mLocation.setVisibility(View.VISIBLE);
				String s = (!TextUtils.isEmpty(message.getBt_time()))?("<font color='#666666'>#"+message.getBt_time()+"</font>") : "";
				mLocation.setText(Html.fromHtml(s+TextUtil.htmlEncode(message.getBt_location())));
				mLocation.setOnClickListener(new OnClickListener() {
			 		
			 		@Override
						public void onClick(View v) {
						Intent bottleDetailIntent = new Intent(BottleSingleActivity.this, BottleDetailActivity.class);
						bottleDetailIntent.putExtra("btid", message.getBtid());
						bottleDetailIntent.putExtra("type", 2);
						startActivity(bottleDetailIntent);
						}
			 			
			 	});
			}else{
				mLocation.setVisibility(View.GONE);
			}
			// Tag, copy-info and mood lines each get a red label from a string resource and are
			// hidden when their value is empty.
			if(!TextUtils.isEmpty(message.getBt_tag())){
				mTag.setVisibility(View.VISIBLE);
				String locationTips = "<font color='#DA4A37'>"+TextUtil.R("bottle_txt_location_tips")+"</font>";
				mTag.setText(Html.fromHtml(locationTips+TextUtil.htmlEncode(message.getBt_tag())));
			}else{
				mTag.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(message.getBt_copy_info())){
				mCopyTips.setVisibility(View.VISIBLE);
				String commentTips = "<font color='#DA4A37'>"+TextUtil.R("bottle_txt_forward_tips")+"</font>";
				mCopyTips.setText(Html.fromHtml(commentTips+message.getBt_copy_info()));
			}else{
				mCopyTips.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(message.getBt_doing())){
				mood.setVisibility(View.VISIBLE);
				String moodTips = "<font color='#DA4A37'>"+TextUtil.R("bottle_txt_mood_tips")+"</font>";
				mood.setText(Html.fromHtml(moodTips+TextUtil.htmlEncode(message.getBt_doing())));
			}else{
				mood.setVisibility(View.GONE);
			}
			// The message line is a red label span from bottle_txt_copy_tips followed by the
			// content with emoji codes turned into images by FaceConversionUtil; setText(null)
			// clears old text before both parts are appended.
			if(!TextUtils.isEmpty(message.getBt_content())){
				String  messageTips = TextUtil.R("bottle_txt_copy_tips");
	            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
	            SpannableString spanString = new SpannableString(messageTips);
				spanString.setSpan(span, 0, messageTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
						this, message.getBt_content());
				mMessage.setVisibility(View.VISIBLE);
				mMessage.setText(null);
				mMessage.append(spanString);
				mMessage.append(spannableString);
			}else{
				mMessage.setVisibility(View.GONE);
			}
			// The operator block appears only when bt_opfeed is not empty; it links to
			// BottleDetailActivity with type 2 only when bt_open_drop_show is not 1, while its
			// avatar always links to the operator's user space.
			if(!TextUtils.isEmpty(message.getBt_opfeed())){
				mOp_layout.setVisibility(View.VISIBLE);
				if(message.getBt_open_drop_show()!=1){
					//查看打开或丢掉瓶子人的信息
					mOp_layout.setOnClickListener(new OnClickListener() {
				 		
				 		@Override
							public void onClick(View v) {
							Intent bottleDetailIntent = new Intent(BottleSingleActivity.this, BottleDetailActivity.class);
							bottleDetailIntent.putExtra("btid", message.getBtid());
							bottleDetailIntent.putExtra("type", 2);
							startActivity(bottleDetailIntent);
							}
				 	});
					
				}
				
				try {
					imageLoader.displayImage(message.getBt_opavatar(),mOpAvatar,Utility.getOptions_avatar(),Utility.getImageLoadingListenerInstance());
					mOpAvatar.setOnClickListener(new OnClickListener() {
				 		
				 		@Override
							public void onClick(View v) {
								Intent spaceIntent = new Intent(BottleSingleActivity.this, UserSpaceActivity.class);
								spaceIntent.putExtra("ouid", message.getBt_opuid());
								startActivity(spaceIntent);
								}
				 	});
				} catch (Exception e1) {
					e1.printStackTrace();
					mOpAvatar.setImageResource(R.drawable.avatar_default_small);
				}
				
				String onickName = "";
				String otime = "";
				if(!TextUtils.isEmpty(message.getBt_opnickname())){
					onickName = "<font color='#3F99D8'>"+TextUtil.htmlEncode(message.getBt_opnickname())+"</font>";
				}
				if(!TextUtils.isEmpty(message.getBt_optime())){
					otime = "#"+message.getBt_optime();
				}
				// The operator nickname, in blue, is followed directly by the encoded operator
				// feed text.
				mFeedContent.setText(Html.fromHtml(onickName+TextUtil.htmlEncode(message.getBt_opfeed())));
				if(!TextUtils.isEmpty(message.getBt_oplocation())){
					mOp_location.setVisibility(View.VISIBLE);
					// Operator time and location are joined with no separator; the distance line
					// puts the bottle_txt_comment_distance string and a space before
					// bt_opdistance.
					mOplocation.setText(otime+message.getBt_oplocation());
					mOpDistance.setText(TextUtil.R("bottle_txt_comment_distance")+" "+message.getBt_opdistance());
				}else{
					mOp_location.setVisibility(View.GONE);
				}
				
			}else{
				mOp_layout.setVisibility(View.GONE);	
			}
			
			// bt_open_drop_show 1 switches the card to the unopened panel: mood, message, like and
			// content areas are hidden, the tip names the sender, and the open and drop buttons
			// queue doOpenBottle or doDropBottle with this bottle's id.
			if(message.getBt_open_drop_show() == 1){
				mood.setVisibility(View.GONE);	
				mMessage.setVisibility(View.GONE);	
				mLikeLayout.setVisibility(View.GONE);	
				mBottleContent.setVisibility(View.GONE);	
				mUnopened_content.setVisibility(View.VISIBLE);
				mOpen_tips.setText(TextUtil.R("bottle_txt_open_tips")+" "+message.getBt_nickname());
				mOpen.setOnClickListener(new OnClickListener() {
				 		
				 		@Override
							public void onClick(View v) {
								doOpenBottle(message.getBtid());
								}
				 	});
				mDrop.setOnClickListener(new OnClickListener() {
				 		
				 		@Override
							public void onClick(View v) {
								doDropBottle(message.getBtid());
								}
				 	});
			}else{
				// In the full view a tap on the tag opens BottleDetailActivity with type 1, and
				// the content, like and mood areas are made visible.
				mTag.setOnClickListener(new OnClickListener() {
			 		
			 		@Override
						public void onClick(View v) {
						Intent bottleDetailIntent = new Intent(BottleSingleActivity.this, BottleDetailActivity.class);
						bottleDetailIntent.putExtra("btid", message.getBtid());
						bottleDetailIntent.putExtra("type", 1);
						startActivity(bottleDetailIntent);
						}
			 	});
				mood.setVisibility(View.VISIBLE);	
				mMessage.setVisibility(View.VISIBLE);	
				mLikeLayout.setVisibility(View.VISIBLE);
				mUnopened_content.setVisibility(View.GONE);
				mBottleContent.setVisibility(View.VISIBLE);	
				// A small picture is shown only when bt_pic_locked is 0; a locked picture instead
				// shows a tip button that opens the reply editor with startActivityForResult, so a
				// need_refresh result reloads the card.
				if(!TextUtils.isEmpty(message.getBt_smallpic())){
					if(message.getBt_pic_locked()==0){
						mPhotoWrapper.setVisibility(View.VISIBLE);  
						mPhotoView.setVisibility(View.VISIBLE);
						mLockedPhotoLayout.setVisibility(View.GONE);
						try {
							imageLoader.displayImage(message.getBt_smallpic(),mPhotoView,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
						} catch (Exception e1) {
							e1.printStackTrace();
							mPhotoView.setImageResource(R.drawable.album_nophoto);
						}
						mPhotoView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The cached small bitmap is passed as bytes so the detail screen
								// has a thumbnail to show; when the bitmap is not in the memory
								// cache or conversion throws, the thumbnail extra is null.
								byte[] tempBytes = null;
								try {
									tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getBt_smallpic()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent bigPicIntent = new Intent(BottleSingleActivity.this, PhotoDetailActivity.class);
								bigPicIntent.putExtra("pic_big", message.getBt_bigpic());
								bigPicIntent.putExtra("thumbnail", tempBytes);
								startActivity(bigPicIntent);
							}
						});
						
						// The doodle button opens PhotoDetailActivity in paint mode with the
						// bottle id, isToDraw true and this class's simple name as return_type.
						if(message.getBt_allow_tuya()==1){//允许涂鸦
							bt_drawing.setVisibility(View.VISIBLE);
							bt_drawing.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int btId = message.getBtid();
									byte[] tempBytes = null;
									try {
										tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getBt_smallpic()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent bigPicIntent = new Intent(BottleSingleActivity.this, PhotoDetailActivity.class);
									bigPicIntent.putExtra("pic_big", message.getBt_bigpic());
									bigPicIntent.putExtra("thumbnail", tempBytes);
									bigPicIntent.putExtra("paintType", "paint_bt");
									bigPicIntent.putExtra("btid", btId);
									bigPicIntent.putExtra("return_type", BottleSingleActivity.class.getSimpleName());
									bigPicIntent.putExtra("isToDraw", true);
									startActivity(bigPicIntent);
								}
							});
						}else{
							bt_drawing.setVisibility(View.GONE);
						}
						
						// bt_enable_tuya sets the toggle: 0 hides it, 1 shows the red "allowed"
						// button that sends optype 1, and any other value shows the grey "not
						// allowed" button that sends optype 0.
						if(message.getBt_enable_tuya()==0){
							bt_allow_draw.setVisibility(View.GONE);
						}else{
							bt_allow_draw.setVisibility(View.VISIBLE);
							if(message.getBt_enable_tuya()==1){//当前允许涂鸦，点击后禁止
								bt_allow_draw.setBackgroundResource(R.drawable.btn_red_try);
								bt_allow_draw.setText(TextUtil.R("bottle_txt_allow_draw"));
								bt_allow_draw.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										int btId = message.getBtid();
										doPicPaint(btId, 1);
									}
								});
							}else{//当前禁止涂鸦，点击后允许
								bt_allow_draw.setBackgroundResource(R.drawable.btn_gray_try);
								bt_allow_draw.setText(TextUtil.R("bottle_txt_not_allow_draw"));
								bt_allow_draw.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										int btId = message.getBtid();
										doPicPaint(btId, 0);
									}
								});
							}
						}
					}else{
						mLockedPhotoLayout.setVisibility(View.VISIBLE);
						mPhotoWrapper.setVisibility(View.GONE);  
						mPhotoView.setVisibility(View.GONE);
						mLockedPhotoTip.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent unLockPhotoIntent = new Intent(BottleSingleActivity.this, ExpandEditActivity.class);
								Bundle unLockBundle = new Bundle();
								unLockBundle.putString("from_type", "reply_bt");
								unLockBundle.putString("return_type", BottleSingleActivity.class.getSimpleName());
								unLockBundle.putInt("bttype_id", message.getBtid());
								unLockPhotoIntent.putExtras(unLockBundle);
								startActivityForResult(unLockPhotoIntent, 0);
							}
						});
					}
				}else{
					mPhotoWrapper.setVisibility(View.GONE);  
					mPhotoView.setVisibility(View.GONE);
					mLockedPhotoLayout.setVisibility(View.GONE);
				}
				
				
				
				// The bt_liked checks set the gray icon or hide the area, and the later
				// bt_like_enable check then sets the final visibility. For example, bt_liked 1
				// with bt_like_enable 1 ends VISIBLE and a tap opens the like popup;
				// bt_like_enable 0 ends GONE whatever bt_liked holds. A null likes list hides the
				// area.
				if(message.getBtlikes_list()!=null){
					
					//显示赞
					mLikeLayout.setVisibility(View.VISIBLE);
					if(message.getBt_liked() == 0){
						mLikeIcon.setBackgroundDrawable(getResources().getDrawable( R.drawable.like_gray2));
					}else if(message.getBt_liked() == 1){
						mLikeLayout.setVisibility(View.INVISIBLE);
					}else if(message.getBt_liked() == 2){
						mLikeLayout.setVisibility(View.INVISIBLE);
					}
					if(message.getBt_like_enable() == 1){
						mLikeLayout.setVisibility(View.VISIBLE);
						mLikeLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showInfoPopupWindow(v, message.getBtid());
							}
						});
					}else{//不允许赞
						mLikeLayout.setVisibility(View.GONE);
					}
				}else{
					mLikeLayout.setVisibility(View.GONE);
				}
				// The reply button goes straight to the reply editor for the bottle's owner; other
				// users first pick between reply and poke. Every path uses startActivityForResult
				// with request code 0, so onActivityResult can reload the card.
				mComment.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(message.getBt_uid() == AppContext.getInstance().getLogin_uid()){//如果为瓶子的主人
							Intent commentIntent = new Intent(BottleSingleActivity.this, ExpandEditActivity.class);
							Bundle commentBundle = new Bundle();
							commentBundle.putString("from_type", "reply_bt");
							commentBundle.putString("return_type", BottleSingleActivity.class.getSimpleName());
							commentBundle.putInt("bttype_id", message.getBtid());
							commentIntent.putExtras(commentBundle);
							startActivityForResult(commentIntent, 0);
						}else{//如果不是瓶子的主人
							Dialog dialog = null;
							Context dialogContext = new ContextThemeWrapper(BottleSingleActivity.this, android.R.style.Theme_Light);
					    	String[] choices = {getString(R.string.bottle_txt_message),getString(R.string.user_space_poke)};
					    	dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
	    					.setItems(choices, new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    							if(which==0){//回复信息
	    								Intent commentIntent = new Intent(BottleSingleActivity.this, ExpandEditActivity.class);
										Bundle commentBundle = new Bundle();
										commentBundle.putString("from_type", "reply_bt");
										commentBundle.putString("return_type", BottleSingleActivity.class.getSimpleName());
										commentBundle.putInt("bttype_id", message.getBtid());
										commentIntent.putExtras(commentBundle);
										startActivityForResult(commentIntent, 0);
	    							}else{
	    								Intent intent = new Intent(BottleSingleActivity.this, PokeActivity.class);
	    								intent.putExtra("type", 1);
	    								intent.putExtra("objid", message.getBtid());
	    								intent.putExtra("return_type", BottleSingleActivity.class.getSimpleName());
	    								startActivityForResult(intent, 0);
	    							}
	    						}

	    					}).create();
	    				dialog.setCanceledOnTouchOutside(true);
	    				dialog.show();
						}
					}
				});
				// INVISIBLE, rather than GONE, keeps the button's space in the action row so the
				// others do not shift; the same holds for the forward button below.
				if(message.getBt_copy_enable()==1){
					mCopy.setVisibility(View.VISIBLE);
					mCopy.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							Intent copyIntent = new Intent(BottleSingleActivity.this, ExpandEditActivity.class);
							Bundle copyBundle = new Bundle();
							copyBundle.putString("from_type", "copymanual_bt");
							copyBundle.putInt("bttype_id", message.getBtid());
							copyBundle.putString("return_type", BottleSingleActivity.class.getSimpleName());
							copyIntent.putExtras(copyBundle);
							startActivityForResult(copyIntent, 0);
						}
					});
				}else{
					mCopy.setVisibility(View.INVISIBLE);
				}
				// The forward menu offers two targets: sending to a friend opens
				// ChooseFriendActivity with choose_friend_type 4 through startActivity, while
				// posting to the platform opens the editor in transmit_bt mode through
				// startActivityForResult.
				if(message.getBt_allow_spread()==1){
					
					mForward.setVisibility(View.VISIBLE);
					mForward.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Dialog dialog = null;
							Context dialogContext = new ContextThemeWrapper(BottleSingleActivity.this, android.R.style.Theme_Light);
					    	int copyBottleTypeId = message.getBtid();
					    	String[] choices = {getString(R.string.bottle_txt_forward_to_friend),getString(R.string.bottle_txt_forward_to_platform)};
					    	dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
	    					.setItems(choices, new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    							if(which==0){//转发给对方
	    								Intent forwardIntent = new Intent(BottleSingleActivity.this, ChooseFriendActivity.class);
										Bundle forwardBundle = new Bundle();
										forwardBundle.putInt("choose_friend_type", 4);
										forwardBundle.putInt("bttype_id", message.getBtid());
										forwardBundle.putString("return_type", BottleSingleActivity.class.getSimpleName());
										forwardIntent.putExtras(forwardBundle);
										startActivity(forwardIntent);
	    							}else{
	    								Intent forwardIntent = new Intent(BottleSingleActivity.this, ExpandEditActivity.class);
										Bundle forwardBundle = new Bundle();
										forwardBundle.putString("from_type", "transmit_bt");
										forwardBundle.putString("return_type", BottleSingleActivity.class.getSimpleName());
										forwardBundle.putInt("bttype_id", message.getBtid());
										forwardIntent.putExtras(forwardBundle);
										startActivityForResult(forwardIntent, 0);
	    							}
	    						}

	    					}).create();
	    				dialog.setCanceledOnTouchOutside(true);
	    				dialog.show();
							
						}
					});
				}else{
					mForward.setVisibility(View.INVISIBLE);
				}
				
				
					//点赞用户列表
				if(message.getBtlikes_list()!=null && message.getBtlikes_list().size()>0){
					mLikeGrid.setVisibility(View.VISIBLE);
					line_grid.setVisibility(View.VISIBLE);
					final GridLikeAdapter gridAdapter = new GridLikeAdapter(this, message.getBtlikes_list());
					mLikeGrid.setAdapter(gridAdapter);
					mLikeGrid.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							BottleLikeEntry btLike = (BottleLikeEntry)gridAdapter.getItem(position);
							Intent spaceIntent = new Intent(BottleSingleActivity.this, UserSpaceActivity.class);
							spaceIntent.putExtra("ouid", btLike.getLike_uid());
						 	startActivity(spaceIntent);
						}
					});
				}else{
					mLikeGrid.setVisibility(View.GONE);
					line_grid.setVisibility(View.GONE);
				}	

				// The "more comments" row appears when btfeeds_count is above 0 and shows the
				// count, two spaces and the bottle_txt_comment_more string; for example a count of
				// 7 reads "7  " followed by that string.
				if(message.getBtfeeds_count()>0){
					line_bt_comment.setVisibility(View.VISIBLE);
					mfeed_item_comment_more.setVisibility(View.VISIBLE);
					mfeed_item_comment_more.setOnClickListener(new OnClickListener() {
				 		
				 		@Override
							public void onClick(View v) {
							Intent bottleDetailIntent = new Intent(BottleSingleActivity.this, BottleDetailActivity.class);
							bottleDetailIntent.putExtra("btid", message.getBtid());
							bottleDetailIntent.putExtra("type", 1);
							startActivity(bottleDetailIntent);
							}
				 	});
					comments_ellipsis_text.setText(message.getBtfeeds_count()+"  "+TextUtil.R("bottle_txt_comment_more"));
				}else{
					mfeed_item_comment_more.setVisibility(View.GONE);
					line_bt_comment.setVisibility(View.INVISIBLE);
				}	
				
				// Inline comments are rebuilt from btfeeds_list; the list's size, not
				// btfeeds_count, sets how many rows are added, and each row links to
				// BottleDetailActivity with type 1.
				if(message.getBtfeeds_count()>0){
					mfeed_comment_layout.setVisibility(View.VISIBLE);
					mfeed_comment_layout.removeAllViews();
					for (int i =0;i<message.getBtfeeds_list().size();i++) {
						final BottleFeedEntry btFeedEntry = message.getBtfeeds_list().get(i);
						View mCommentView  = LayoutInflater.from(this).inflate(R.layout.feed_comments_item, null);
						// The last row hides its separator line so the list does not end with a
						// divider.
						if(i==message.getBtfeeds_list().size()-1){
							View feed_avatar = (View)mCommentView.findViewById(R.id.line_bttimeline_feed); 
							feed_avatar.setVisibility(View.INVISIBLE);
						}
						mCommentView.setOnClickListener(new OnClickListener() {
					 		
					 		@Override
								public void onClick(View v) {
								Intent bottleDetailIntent = new Intent(BottleSingleActivity.this, BottleDetailActivity.class);
								bottleDetailIntent.putExtra("btid", message.getBtid());
								bottleDetailIntent.putExtra("type", 1);
								startActivity(bottleDetailIntent);
								}
					 	});
						ImageView feed_avatar = (ImageView)mCommentView.findViewById(R.id.comment_profile_photo); 
						// The comment avatar is loaded and linked to the commenter's space only
						// when an avatar URL is present.
						if(!TextUtils.isEmpty(btFeedEntry.getFeed_avatar())){
							try {
								imageLoader.displayImage(btFeedEntry.getFeed_avatar(),feed_avatar,Utility.getOptions_avatar(),Utility.getImageLoadingListenerInstance());
								feed_avatar.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent spaceIntent = new Intent(BottleSingleActivity.this, UserSpaceActivity.class);
										spaceIntent.putExtra("ouid", btFeedEntry.getFeed_uid());
										startActivity(spaceIntent);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								feed_avatar.setImageResource(R.drawable.avatar_default_small);
							}
						}
						TextView comment_nickname = (TextView)mCommentView.findViewById(R.id.tv_feed_comment_nickname); 
						if(!TextUtils.isEmpty(btFeedEntry.getFeed_nickname()) || !TextUtils.isEmpty(btFeedEntry.getFeed_content())){
							ForegroundColorSpan span;
							String feed_name;
							// The name span is red for other users and blue for the logged-in
							// user, and a null nickname becomes an empty span; feed_isnew 1 then
							// sets the whole text color red, otherwise black.
							if(btFeedEntry.getFeed_uid()!=AppContext.getInstance().getLogin_uid()){//非自己
							    span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
							    feed_name = btFeedEntry.getFeed_nickname();
							}else{
								 span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_blue));
								 feed_name = btFeedEntry.getFeed_nickname();
							}
							if(feed_name == null){
								feed_name = "";
							}
							String feed_content = btFeedEntry.getFeed_content();
				            SpannableString spanString = new SpannableString(feed_name);
							spanString.setSpan(span, 0, feed_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							SpannableString spannableString =FaceConversionUtil.getInstace().getExpressionString(
									this, feed_content);
							comment_nickname.setText(null);
							comment_nickname.append(spanString);
							comment_nickname.append(" ");
							comment_nickname.append(spannableString);
							if(btFeedEntry.getFeed_isnew() == 1){//还没有读
								comment_nickname.setTextColor(getResources().getColor(R.color.txt_content_red));
							}else{
								comment_nickname.setTextColor(getResources().getColor(R.color.black));
							}
						}
						TextView comment_time = (TextView)mCommentView.findViewById(R.id.tv_feed_comment_time); 
						// The time line reads "#time @location"; a location of only spaces counts
						// as absent, and only a present location makes the line open the map
						// dialog.
						if(!TextUtils.isEmpty(btFeedEntry.getFeed_time()) || !TextUtils.isEmpty(btFeedEntry.getFeed_location())){
							String timeComent = "";
							String s= "";
							if(!TextUtils.isEmpty(btFeedEntry.getFeed_time())){
								timeComent = "#"+btFeedEntry.getFeed_time();
							}
							if(!TextUtils.isEmpty(btFeedEntry.getFeed_location()) && !TextUtils.isEmpty(btFeedEntry.getFeed_location().trim())){
								s= "@"+btFeedEntry.getFeed_location();
							}
							comment_time.setText(timeComent+" "+s);
							if(!TextUtils.isEmpty(s)){
								comment_time.setOnClickListener(new OnClickListener() {
	
									@Override
									public void onClick(View v) {
										Dialog dialog = null;
										Context dialogContext = new ContextThemeWrapper(BottleSingleActivity.this, android.R.style.Theme_Light);
								    	String[] choices = {getString(R.string.bottle_txt_check_location)};
								    	dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
								    			.setItems(choices, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														if(which==0){//查看地点
															Intent intent = new Intent(BottleSingleActivity.this,MapViewActivity.class);
															// Coordinates and place name go to MapViewActivity
															// under the keys longitude, latidute and location,
															// spelled as here.
															intent.putExtra("longitude",btFeedEntry.getFeed_lng());
															intent.putExtra("latidute",btFeedEntry.getFeed_lat());
															intent.putExtra("location",btFeedEntry.getFeed_location());
													        startActivity(intent);
														}
													}
							
												}).create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								});
							}
							
						}
						RelativeLayout rl_bottle_comment_photo = (RelativeLayout)mCommentView.findViewById(R.id.rl_bottle_comment_photo); 
						if(!TextUtils.isEmpty(btFeedEntry.getFeed_commentpic())){
							rl_bottle_comment_photo.setVisibility(View.VISIBLE);
							final ImageView feed_commentpic = (ImageView)mCommentView.findViewById(R.id.feed_comment_pic); 
							try {
								imageLoader.displayImage(btFeedEntry.getFeed_commentpic(),feed_commentpic,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
								feed_commentpic.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Without a doodle version the picture tap opens the big
										// picture directly with a cached thumbnail; with one,
										// showCommentPicFeedDialog lets the user pick the original
										// or the doodle.
										if(TextUtils.isEmpty(btFeedEntry.getFeed_commentpic_tuya())){
											byte[] tempBytes = null;
											try {
												tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), btFeedEntry.getFeed_commentpic()));
											} catch (Exception e) {
												e.printStackTrace();
											}
											Intent bigPicIntent = new Intent(BottleSingleActivity.this, PhotoDetailActivity.class);
											bigPicIntent.putExtra("pic_big", btFeedEntry.getFeed_commentpic_big());
											bigPicIntent.putExtra("thumbnail", tempBytes);
											startActivity(bigPicIntent);						
										}else{//是涂鸦
											showCommentPicFeedDialog(btFeedEntry);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								feed_commentpic.setImageResource(R.drawable.album_nophoto);
							}
					
						}else{
							rl_bottle_comment_photo.setVisibility(View.GONE);
						}
						// A reply attached to the comment is shown under it as plain text, hidden
						// when empty.
						TextView tv_feed_replycomment = (TextView)mCommentView.findViewById(R.id.tv_feed_replycomment); 
						if(!TextUtils.isEmpty(btFeedEntry.getFeed_replycomment())){
							tv_feed_replycomment.setVisibility(View.VISIBLE);
							tv_feed_replycomment.setText(btFeedEntry.getFeed_replycomment());
						}else{
							tv_feed_replycomment.setVisibility(View.GONE);
						}
					
						mfeed_comment_layout.addView(mCommentView);
					}
					
					
				}else{
					mfeed_comment_layout.setVisibility(View.GONE);
				}
			}
			// The finished card becomes the only child of ll_content, since removeAllViews ran at
			// the start.
			ll_content.addView(convertView);
		}
		
		
		
		/**
		 * 丢弃瓶子
		 */
		public void doDropBottle(int btId) {
			// btId is stored before queuing because execute reads the field, not an argument; the
			// outcome returns as EXEU_DROP_BOTTLE_SUCCESS or EXEU_DROP_BOTTLE_FAILED.
			this.btId = btId;
			UICore.eventTask(this, this, EXEU_DROP_BOTTLE_OPERATION,"",null);
		}
		
		/**
		 * 获取发瓶子的权限
		 */
		public void doSendSingleBtPri(int btTypeId,int btId) {
			// Both fields must be set before queuing, since execute passes btTypeId and btId to
			// getSendSingleBtPriv.
			this.btId = btId;
			this.btTypeId = btTypeId;
			UICore.eventTask(this, this, EXEU_GET_BOTTLE_PRIV_OPERATION,"",null);
		}
		
		
		
		/**
		 * Builds the like popup once, sized to wrap its content; the like and unlike images call
		 * this activity's onClick, which dismisses the popup and queues the matching event.
		 */
		private void initLikePopup(){
			View mLikeView = LayoutInflater.from(this).inflate(R.layout.pop_bottle_like, null);
			ImageView  iv_unlike = (ImageView )mLikeView.findViewById(R.id.iv_unlike);  
			ImageView  iv_like   = (ImageView )mLikeView.findViewById(R.id.iv_like);  
			iv_unlike.setOnClickListener(this);
			iv_like.setOnClickListener(this);
			mLikePopview = new CustomPopupWindow(mLikeView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			mLikePopview.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_launcher));
			mLikePopview.setOutsideTouchable(true);    
			mLikePopview.update();
			mLikePopview.setTouchable(true);
			mLikePopview.setFocusable(true);

		}
		
		
		/**
		 * Handles the back arrow, the like row and the two popup images; the comment, copy and
		 * forward cases use the btId field, while the card built by setViewVlaue sets its own
		 * listeners on those buttons.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_back:
				finish();
				break;
			case R.id.rl_button_like:
				// showAsDropDown offsets the popup 50 px right and 40 px up from the anchor's
				// lower-left corner.
				mLikePopview.showAsDropDown(v,50,-40);
				break;
			case R.id.bt_bottle_comment:
				Intent commentIntent = new Intent(this, ExpandEditActivity.class);
				Bundle commentBundle = new Bundle();
				commentBundle.putString("from_type", "reply_bt");
				commentBundle.putInt("bttype_id", btId);
				commentIntent.putExtras(commentBundle);
				startActivityForResult(commentIntent, 0);
				break;
				
			case R.id.bt_bottle_copy:
				Intent copyIntent = new Intent(this, ExpandEditActivity.class);
				Bundle copyBundle = new Bundle();
				copyBundle.putString("from_type", "copymanual_bt");
				copyBundle.putInt("bttype_id", btId);
				copyIntent.putExtras(copyBundle);
				startActivityForResult(copyIntent, 0);
				break;
			case R.id.bt_bottle_forward:
				Intent forwardIntent = new Intent(this, ExpandEditActivity.class);
				Bundle forwardBundle = new Bundle();
				forwardBundle.putString("from_type", "transmit_bt");
				forwardBundle.putInt("bttype_id", btId);
				forwardIntent.putExtras(forwardBundle);
				startActivityForResult(forwardIntent, 0);
				break;
			// Both popup choices dismiss it first and then queue the request; likeOperation sends
			// liketype 2 for unlike and 1 for like, using the btId that showInfoPopupWindow
			// stored.
			case R.id.iv_unlike:
				mLikePopview.dismiss();
				UICore.eventTask(this, this, EXEU_UNLIKE_OPERATION, "",null);
				break;
			case R.id.iv_like:
				mLikePopview.dismiss();
				UICore.eventTask(this, this, EXEU_LIKE_OPERATION, "",null);
				break;
			default:
				break;
			}
		}	
		
		/**
		 * Menu leading to the notice list or the message list; both open with startActivity, so no
		 * result comes back.
		 */
		public void doMessageAction() {
			Dialog dialog = null;
			Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
	    	String[] choices = {getString(R.string.bottle_txt_notice_list),getString(R.string.bottle_txt_message_list)};
	    	dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(which==0){//通知列表
								Intent intent = new Intent(BottleSingleActivity.this, NoticeListActivity.class);
								startActivity(intent);
							}else{//信息列表
								Intent intent = new Intent(BottleSingleActivity.this, MessageListActivity.class);
								startActivity(intent);
							}
						}

					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
	     }
		
		/**
	     * 瓶子赞操作
	     * @param btId
	     * @param likeType 1表示赞 2表示取消
	     */
		private void likeOperation(int btId,int likeType) {
			StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/likeop_bt.json");
			url.append("?clitype=2");
			url.append("&language="+AppContext.language);
			url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
			url.append("&login_token="+AppContext.getInstance().getLogin_token());
			url.append("&btid="+btId);
			url.append("&liketype="+likeType);
			ServiceUtils.dout("likeOperation url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
			try {
				String results = HttpUtils.doGet(url.toString());
				ServiceUtils.dout("likeOperation result:"+results);
				if(results!=null){
					JSONObject obj = new JSONObject(results);
					JSONObject resultObj = obj.getJSONObject("results");
					int success = resultObj.getInt("success");
					String errmsg = resultObj.getString("errmsg");
					String successmsg = resultObj.getString("successmsg");
					if(success==1){
						switch (likeType) {
							case 1:
								Message message1=handler.obtainMessage(EXEU_LIKE_OPERATION,successmsg);
								handler.sendMessage(message1);
								break;
							case 2://取消赞
								Message message2=handler.obtainMessage(EXEU_UNLIKE_OPERATION, successmsg);
								handler.sendMessage(message2);
								break;
							default:
								break;
						}
					}else{
						Message message=handler.obtainMessage(EXEU_LIKE_OPERATION_FAILED, errmsg);
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		 /**
		 * 设置瓶图是否允许涂鸦
		 */
		public void doPicPaint(int btId,int optype) {
			// Unlike the other helpers, optype travels as the event payload, which execute unboxes
			// and passes to setBtpicPaint.
			this.btId = btId;
			UICore.eventTask(this, this, EXEU_SET_BTPIC_PAINT,"",optype);
		}
		
		/**
		 * 获取瓶子信息
		 */
		private void getBottleInfo(int btId) {
			StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_btinfo.json");
			url.append("?clitype=2");
			url.append("&language="+AppContext.language);
			url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
			url.append("&login_token="+AppContext.getInstance().getLogin_token());
			url.append("&btid="+btId);
			ServiceUtils.dout("getBottleInfo url: "+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
			try {
				String results = HttpUtils.doGet(url.toString());
				if(results!=null){
					ServiceUtils.dout("getBottleInfo results:" + results.toString());
					Gson gson = new Gson();
					BottleInfo bottleInfo = gson.fromJson(results, BottleInfo.class);
					bottleInfo.getResults().getAuthok();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			if(AppContext.getInstance().isFromBottleSingle()){
				AppContext.getInstance().setFromBottleSingle(false);
				page = 1;
				UICore.eventTask(this,BottleSingleActivity.this, EXEU_GET_TIMELINE, "",null);
			}
			MobclickAgent.onResume(this);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			if(intent!=null && intent.getBooleanExtra("need_refresh",false)){
				page = 1;
				UICore.eventTask(this, BottleSingleActivity.this, EXEU_GET_TIMELINE, "",null);
			}
		}
		
		
		/**
		 * Lets the user pick how to view a comment picture that has a doodle. Index 0 opens the
		 * original big picture with a thumbnail from the memory cache; index 1 opens the doodle
		 * URL with no thumbnail.
		 */
		private void showCommentPicFeedDialog(final BottleFeedEntry message){
			String[] choices = {TextUtil.R("bottle_txt_feed_comment_pic"),TextUtil.R("bottle_txt_feed_comment_tuya")};
	    	Dialog dialog = null;
			Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
	    	dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(which==0){//原图
								byte[] tempBytes = null;
								try {
									tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getFeed_commentpic()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent bigPicIntent = new Intent(BottleSingleActivity.this, PhotoDetailActivity.class);
								bigPicIntent.putExtra("pic_big", message.getFeed_commentpic_big());
								bigPicIntent.putExtra("thumbnail", tempBytes);
								startActivity(bigPicIntent);						
							}else{
								Intent bigPicIntent = new Intent(BottleSingleActivity.this, PhotoDetailActivity.class);
								bigPicIntent.putExtra("pic_big", message.getFeed_commentpic_tuya());
								startActivity(bigPicIntent);	
							}
						}

					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

		
		/**
		 * 打开瓶子
		 */
		public void doOpenBottle(int btId) {
			// btId is stored before queuing; on success openBottle reloads the bottle and
			// EXEU_OPEN_BOTTLE_SUCCESS redraws it.
			this.btId = btId;
			UICore.eventTask(this, this, EXEU_OPEN_BOTTLE_OPERATION,"",null);
		}		

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
		    case EXEU_GET_TIMELINE://获取动态
		    	// The card is drawn only when the list has entries; an empty list keeps the old
		    	// card. The refresh animation ends whenever isRefresh is set.
		    	if(mBottleList != null && mBottleList.size() > 0){
		    		setViewVlaue(mBottleList.get(0));
		    	}
				if(isRefresh){
					rv.finishRefresh();
				}
		    	break;
		    case EXEU_GET_TIMELINE_FAILED://获取动态失败
		    	final String errmsg = (String)msg.obj;
		    	onToast(errmsg);
		    	break;
		    case EXEU_OPEN_BOTTLE_SUCCESS:
		    	if(mBottleList != null && mBottleList.size() > 0){
		    		setViewVlaue(mBottleList.get(0));
		    	}
		    	break;
		    case EXEU_OPEN_BOTTLE_FAILED:
		    	String errmsg25 = (String)msg.obj;
		    	onToast(errmsg25);
		    	break;
		    case EXEU_SEND_BOTTLE_PRIV_SUCCESS://获取发瓶子的权限
		    	// The Bundle comes from getSendSingleBtPriv and holds the type, btid and reason.
		    	Bundle bundle = msg.getData();
				try {
					BottleTypeTable table = new BottleTypeTable();
					BottleTypeEntry bottleEntry = table.getBottleType(bundle.getInt("type"));
					int locationSelect = bottleEntry.getBttype_location_select();
					String[] choices = {};
					// Example: a bottle type with location_select 2 gets both "throw here" and
					// "search location" choices; a value of 0 or 1 gets only "throw here", so
					// chooseAction can only receive index 0.
					if(locationSelect > 1){	//定位瓶或选址瓶
						choices = new String[2];
						choices[0] = getString(R.string.choose_location_here_throw);
						choices[1] = getString(R.string.choose_location_search_throw);
					}else{
						choices = new String[1];
						choices[0] = getString(R.string.choose_location_here_throw);
					}
					chooseAction(choices,locationSelect,bundle.getInt("type"));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	break;
		    case EXEU_SEND_BOTTLE_PRIV_FAILED:
		    	String errmsg2 = (String)msg.obj;
		    	onToast(errmsg2);
		    	break;
		    case EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE:
		    	String errmsg3 = (String)msg.obj;
		    	onToast(errmsg3);
		    	break;
		    // Both like and unlike success queue EXEU_REFRESH_CONTENT, which sets isRefresh and
		    // reloads the timeline so the like list and icon update.
		    case EXEU_LIKE_OPERATION:
		    	UICore.eventTask(BottleSingleActivity.this,BottleSingleActivity.this, EXEU_REFRESH_CONTENT,"",null);
		    	break;
		    case EXEU_UNLIKE_OPERATION:
		    	UICore.eventTask(BottleSingleActivity.this,BottleSingleActivity.this, EXEU_REFRESH_CONTENT,"",null);
		    	break;
		    case EXEU_LIKE_OPERATION_FAILED:
		    	String errmsg4 = (String)msg.obj;
		    	onToast(errmsg4);
		    	break;
		    case EXEU_GET_DATA_NOTHING:
		    	// Hides the footer text, shows the no_more_data toast and ends the refresh.
		    	rv.mfooterViewText.setVisibility(View.INVISIBLE);
		    	onToast(TextUtil.R("no_more_data"));
		    	rv.finishRefresh();
		    	break;
		    case EXEU_GET_DATA_FAILED:
		    	// Failures from the timeline and open requests share the no_more_data toast; the
		    	// refresh animation ends only when isRefresh is set.
		    	onToast(TextUtil.R("no_more_data"));
		    	if(isRefresh){
		    		rv.finishRefresh();
		    	}
		    	break;
		    case EXEU_DROP_BOTTLE_SUCCESS:
		    	// A dropped bottle leaves the screen empty; the toast shows the server's success
		    	// message.
		    	ll_content.removeAllViews();
		    	String data6 = (String)msg.obj;
				onToast(data6);
				break;
			case EXEU_DROP_BOTTLE_FAILED:
				String errmsg6 = (String)msg.obj;
				onToast(errmsg6);
				break;
			case EXEU_SET_BTPIC_PAINT:
				// Toasts the server message and then reloads so the doodle toggle shows its new
				// state.
				String sms = (String)msg.obj;
		    	onToast(sms);
		    	UICore.eventTask(BottleSingleActivity.this,BottleSingleActivity.this, EXEU_REFRESH_CONTENT,"",null);
				break;
			case throw_bottle_init_location:
				try {
					Object[] objs = (Object[])msg.obj;
					// The first element is read through toString and parsed, so an Integer or a
					// numeric String both work; any cast or parse error is caught and printed.
					int bottleid = Integer.parseInt(objs[0].toString());
					LocationEntry location = (LocationEntry)objs[1];
					Intent intent = new Intent(this, ThrowBottleSettingActivity.class);
					intent.putExtra("bttype_id", bottleid);
					intent.putExtra("bt_geo_lng", location.getLongitude());
					intent.putExtra("bt_geo_lat", location.getLatitude());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
					break;
			}
			return false;
		}
		
		public void showInfoPopupWindow(View achorView, int btId){
	        // Stores the bottle id for the like request, then toggles the popup: a visible popup
	        // is dismissed, otherwise it drops down 150 px left and 50 px up from the anchor.
	        this.btId = btId;
			if(mLikePopview.isShowing()){
			    mLikePopview.dismiss();
			}else{
				mLikePopview.showAsDropDown(achorView,-150,-50);
			}
		}
		
		/*
	     * 选择扔瓶子的地点
	     * */
	    private void chooseAction(String[] choices,final int locationSelected,final int bottleId){
	    	// Dialog for where to throw a bottle of the given type. Index 0 opens
	    	// ThrowBottleSettingActivity with the current longitude and latitude from AppContext.
	    	// Any other index opens ChooseLocationTabsActivity with type "throw", the bottle type
	    	// id and locationSelect. Touching outside the dialog closes it without action.
	    	Dialog dialog = null;
			Context dialogContext = new ContextThemeWrapper(BottleSingleActivity.this, android.R.style.Theme_Light);
	    	dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(which==0){//扔当前地点
								Intent intent = new Intent(BottleSingleActivity.this, ThrowBottleSettingActivity.class);
								intent.putExtra("bttype_id", bottleId);
								intent.putExtra("bt_geo_lng", AppContext.getInstance().getLongitude());
								intent.putExtra("bt_geo_lat", AppContext.getInstance().getLatitude());
								startActivity(intent);
								
							}else{//选择地点
								Intent intent = new Intent(BottleSingleActivity.this, ChooseLocationTabsActivity.class);
								intent.putExtra("type", "throw");
								intent.putExtra("bottleId", bottleId);
								intent.putExtra("locationSelect", locationSelected);
								startActivity(intent);
							}
						}

					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
	    }
}

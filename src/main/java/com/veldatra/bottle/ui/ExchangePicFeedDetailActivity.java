/*
 * Shows one exchanged picture with its feed of comments and likes, and lets the viewer like it,
 * comment on it, draw on it, forward it, change its drawing and personal settings, or clear
 * locations. Network work is queued with UICore.eventTask and lands in execute. The request
 * methods there report back by posting codes on handler, and handleMessage then rebuilds the view,
 * shows a toast or queues a refresh. The fields ouid and picid name the picture for every request,
 * and mExPicInfo holds the last parsed reply that setViewValue draws from, so a load must succeed
 * before the view is built. The first successful load also registers a push receiver whose counts
 * feed the bottom notice bar, and a satellite menu gives shortcuts to other screens.
 */
package com.veldatra.bottle.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenu.SateliteClickedListener;
import android.view.ext.SatelliteMenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.ExFeedInfoEntry;
import com.veldatra.bottle.domain.ExchangePicFeedInfo;
import com.veldatra.bottle.domain.ExchangePicInfoEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ImageThumbnail;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.veldatra.bottle.widget.TryRefreshableView.RefreshListener;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own event target for UICore.eventTask (BasicUIEvent), as its own Handler callback
 * and as the click listener for the back button, the notice bar and the like popup icons.
 */
public class ExchangePicFeedDetailActivity extends BasicActivity implements BasicUIEvent, Handler.Callback, OnClickListener
{
	private static final String TAG = ExchangePicFeedDetailActivity.class.getSimpleName();
	/**
	 * These codes serve two roles: as event codes passed to UICore.eventTask and switched on in
	 * execute, and as Message.what values switched on in handleMessage, so the same number can
	 * mean a request in one place and a reply in the other.
	 */
	private static final int EXEU_EXCHANGE_PIC_INFO = 0;
	private static final int EXEU_EXCHANGE_PIC_INFO_FAILED = 1;
	private static final int EXEU_REFRESH_PIC_INFO = 2;
	private static final int EXEU_LIKE_OPERATION = 3;
	private static final int EXEU_UNLIKE_OPERATION = 4;
	private static final int EXEU_LIKE_OP_PICEX_SUCCESS = 5;
	private static final int EXEU_LIKE_OP_PICEX_FAILED = 6;
	/**
	 * Used both ways. As an event, execute sends the paint setting to the server. As a reply,
	 * setExpicPaint posts it on success and handleMessage answers with a refresh.
	 */
	protected static final int EXEU_ALLOW_PAINT_SUCCESS = 8;
	/**
	 * Request code for the editor launch, checked in onActivityResult to open the paint comment
	 * screen after a drawing is saved.
	 */
	protected static final int REQUESTCODE_FOR_DRAW = 7;
	private static final int EXEU_DELETE_LOCATION = 9;
	private static final int EXEU_DELETE_LOCATION_SUCCESS = 10;
	private static final int EXEU_DELETE_LOCATION_FAILED = 11;
	/**
	 * Posted by downloadImage with the scaled bitmap as obj, so the big photo is shown on the
	 * handler's thread.
	 */
	private static final int download_image = 13;
	private static final int EXEU_DELETE_LOCATION_ROOT = 12;
	private static final int EXEU_SET_EXPIC_PERSONAL = 14;
	/**
	 * ouid and picid start as intent extras. doLikePhoto and showInfoPopupWindow can overwrite
	 * them, and every later request and refresh reads these fields, so a change retargets all of
	 * them.
	 */
	private int ouid;
	private int picid;
	Handler handler;
	private LinearLayout ll_content;
	ImageView topbar_back;
	ImageView topbar_menu;
	private ImageView avatarView;
	private TextView contentView;
	private TextView btnCount;
	private CustomPopupWindow mLikePopview;
	private View mLikeView;
	private LinearLayout bottomLayout;
	/**
	 * Created and registered only when the first load succeeds in handleMessage, so it can still
	 * be null when onDestroy runs.
	 */
	private PushBroadcastReceiver receiver;
	/**
	 * Unread counts shown in the bottom notice bar. They are first copied from the local push
	 * table on load and then replaced by each push broadcast.
	 */
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private int newPicFeedCount;
	private int newMaybeKownCount;
	private int new_task_count;
	private TryRefreshableView rv;
	private String message_content;
	private String message_avatar;
	private PushNoticeInfo pushInfo;
	private ExchangePicFeedInfo mExPicInfo;
	/**
	 * Ids of the satellite menu items, matched in the switch inside initSateMenu.
	 */
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 104;
	private final int menu_exphoto = 103;
	private final int menu_gainbt = 102;
	private final int menu_sendbt = 101;
	private ScrollView sv;
	/**
	 * A handler code kept at 100, apart from the EXEU codes 0 to 14, so the profile prompt cannot
	 * be confused with a reply.
	 */
	private final int user_baseinfo_notfull = 100;
	private final int complete_info = 1;
	private ImageView bigImageView;
	/**
	 * Full-size picture fetched once by downloadImage and kept across refreshes. It is the source
	 * compressed for the drawing editor, and it stays null until a download succeeds.
	 */
	private Bitmap imageBitmap;
	/**
	 * Points to the root picture entry of the last reply. setViewValue sets it, and the click
	 * handlers and showCommentPicFeedDialog read it later.
	 */
	ExchangePicInfoEntry exPicOuidEntry;
	Bitmap bitmap = null;
	String location;
	float longitude;
	float latidute;
	/**
	 * Posted to handler by the upload-photo menu item, so the dialog is built on the handler's
	 * thread and not on the worker thread that slept first.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			String[] choices =
			{ getString( R.string.menu_upload_photo_public ), getString( R.string.menu_upload_photo_private ) };
			MenuDialog dialog = new MenuDialog.Builder( ExchangePicFeedDetailActivity.this )
					.setTitle( R.string.system_info ).setItems( choices, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							dialog.dismiss();
							// Choice 0 (public) maps to "1" and choice 1 (private) maps to "0".
							// The default "1" is replaced in both branches.
							String sendType = "1";
							if( which == 0 )
							{
								sendType = "1";
							}
							else
							{
								sendType = "0";
							}
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this, ExpandEditActivity.class );
							Bundle bundle = new Bundle();
							bundle.putString( "from_type", "upload_photo" );
							bundle.putInt( "albumid", 0 );
							// The upload goes to the logged-in user's own album, whatever picture
							// this screen shows.
							bundle.putInt( "ouid", AppContext.getInstance().getLogin_uid() );
							bundle.putString( "sendType", sendType );
							intent.putExtras( bundle );
							startActivity( intent );
						}
					} ).create();
			dialog.setCanceledOnTouchOutside( true );
			dialog.show();
		}
	};

	/**
	 * Posted by the exchange-photo menu item. Choice 0 picks a friend for a photo exchange (type
	 * 3), and choice 1 picks one for a profile exchange (type 2), but only if the user's basic
	 * info is filled in.
	 */
	private Runnable runnableExchange = new Runnable()
	{
		@Override
		public void run()
		{
			String[] choices =
			{ getString( R.string.exchange_bt_ex_photo ), getString( R.string.exchange_bt_ex_profile ) };
			MenuDialog dialog = new MenuDialog.Builder( ExchangePicFeedDetailActivity.this )
					.setTitle( R.string.system_info ).setItems( choices, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							dialog.dismiss();
							if( which == 0 )
							{
								Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
										ChooseFriendActivity.class );
								intent.putExtra( "choose_friend_type", 3 );
								startActivity( intent );
							}
							else if( which == 1 )
							{
								LoginUserInfoTable loginUserTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = loginUserTable.getLoginUserInfo( AppContext
										.getInstance().getLogin_uid() );
								// A basicinfo_fullfill of 0 means the profile is incomplete. The
								// user is then sent to the settings prompt through handleMessage
								// and not to the friend picker.
								if( userEntry.getBasicinfo_fullfill() != 0 )
								{
									Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
											ChooseFriendActivity.class );
									intent.putExtra( "choose_friend_type", 2 );
									startActivity( intent );
								}
								else
								{
									// Handled in handleMessage, which reads the same table again
									// for the tip text.
									handler.sendEmptyMessage( user_baseinfo_notfull );
								}
							}
						}
					} ).create();
			dialog.setCanceledOnTouchOutside( true );
			dialog.show();
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.exchange_pic_root );
		// Created here on the activity's main thread, so every message it delivers runs
		// handleMessage on that thread.
		handler = new Handler( this );
		// Both default to 0 when the caller leaves them out, and that 0 is then sent as is in
		// every request.
		ouid = getIntent().getIntExtra( "ouid", 0 );
		picid = getIntent().getIntExtra( "picid", 0 );
		topbar_back = (ImageView) findViewById( R.id.topbar_back );
		topbar_menu = (ImageView) findViewById( R.id.topbar_menu );
		topbar_menu.setVisibility( View.VISIBLE );
		// The right top-bar button replaces this screen with HomeActivity on tab 0 and finishes
		// this one.
		topbar_menu.setOnClickListener( new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( ExchangePicFeedDetailActivity.this, HomeActivity.class );
				intent.putExtra( "currentItem", 0 );
				startActivity( intent );
				finish();
			}
		} );
		topbar_back.setOnClickListener( this );
		bottomLayout = (LinearLayout) findViewById( R.id.notice_bottom_layout );
		bottomLayout.setOnClickListener( this );
		avatarView = (ImageView) findViewById( R.id.notice_avatar );
		contentView = (TextView) findViewById( R.id.notice_text );
		btnCount = (TextView) findViewById( R.id.notice_number );
		// Hands the scroll view and footer views to the pull-to-refresh wrapper, which reads these
		// public fields directly.
		sv =  (ScrollView)findViewById( R.id.trymySv ); 
		rv = (TryRefreshableView) findViewById( R.id.trymyRV );
		rv.mfooterView = findViewById( R.id.tryrefresh_footer );
		rv.sv = sv;
		ll_content =  (LinearLayout)findViewById(R.id.ll_content);
		rv.mfooterViewText = (TextView) findViewById( R.id.tryrefresh_footer_text );
		// The footer text stays hidden until setViewValue has added content, then it is shown.
		rv.mfooterViewText.setVisibility( View.INVISIBLE );
		rv.setRefreshListener( new RefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A header pull and a footer pull both reset page to 1 and reload, so a footer
				// pull reloads the first page and does not load a next one.
				if( rv.mRefreshState == 4 )
				{
					page = 1;
					UICore.eventTask( ExchangePicFeedDetailActivity.this, ExchangePicFeedDetailActivity.this,
							EXEU_REFRESH_PIC_INFO, null, null );
				}
				else if( rv.mfooterRefreshState == 4 )
				{
					page = 1;
					UICore.eventTask( ExchangePicFeedDetailActivity.this, ExchangePicFeedDetailActivity.this,
							EXEU_REFRESH_PIC_INFO, null, null );
				}
			}
		} );
		// The popup and menu are set up before the first load is queued, so their views exist
		// before any reply arrives.
		initLikePopupWindow();
		initSateMenu();
		// The initial load. Its success message (EXEU_EXCHANGE_PIC_INFO) both builds the view and
		// registers the push receiver.
		UICore.eventTask( this, this, EXEU_EXCHANGE_PIC_INFO, "", null );
	}

	/**
	 * Pairs with MobclickAgent.onResume in onResume for session tracking.
	 */
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause( this );
	}

	private void initSateMenu()
	{
		SatelliteMenu menu = (SatelliteMenu) findViewById( R.id.menu );
		menu.setVisibility( View.VISIBLE );
		// Spreads the satellite items further on wider screens. For example, a CanvasWidth of 800
		// fails the 1080 test and passes the 720 test, giving a distance of 280.
		if( CanvasWidth >= 1080 )
		{
			menu.setSatelliteDistance( 380 );
		}
		else if( CanvasWidth >= 720 )
		{
			menu.setSatelliteDistance( 280 );
		}
		else if( CanvasWidth >= 480 )
		{
			menu.setSatelliteDistance( 200 );
		}
		else
		{
			menu.setSatelliteDistance( 100 );
		}
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add( new SatelliteMenuItem( menu_uploadphoto, R.drawable.menu_uploadphoto ) );
		items.add( new SatelliteMenuItem( menu_exphoto, R.drawable.menu_exphoto ) );
		items.add( new SatelliteMenuItem( menu_gainbt, R.drawable.menu_gainbt ) );
		items.add( new SatelliteMenuItem( menu_sendbt, R.drawable.menu_sendbt ) );
		items.add( new SatelliteMenuItem( menu_wematch, R.drawable.menu_wematch ) );
		menu.addItems( items );
		menu.setOnItemClickedListener( new SateliteClickedListener()
		{
			public void eventOccured( int id )
			{
				switch( id )
				{
					case menu_sendbt:
						// Each menu action waits 500 ms on a new thread before it acts. The
						// friend-picker dialogs are posted back through handler, while the bottle
						// screens are started directly from the worker thread.
						new Thread()
						{
							public void run()
							{
								try
								{
									sleep( 500 );
									Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
											ChooseBottleActivity.class );
									intent.putExtra( "type", "throw" );
									startActivity( intent );
								}
								catch( InterruptedException e )
								{
									e.printStackTrace();
								}
							};
						}.start();
						break;
					case menu_gainbt:
						new Thread()
						{
							public void run()
							{
								try
								{
									sleep( 500 );
									Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
											ChooseBottleActivity.class );
									intent.putExtra( "type", "try" );
									startActivity( intent );
								}
								catch( InterruptedException e )
								{
									e.printStackTrace();
								}
							};
						}.start();
						break;
					case menu_exphoto:
						new Thread()
						{
							public void run()
							{
								try
								{
									sleep( 500 );
									// The dialog is built in runnableExchange on the handler's
									// thread.
									handler.post( runnableExchange );
								}
								catch( InterruptedException e )
								{
									e.printStackTrace();
								}
							};
						}.start();
						break;
					case menu_exprofile:
						new Thread()
						{
							public void run()
							{
								try
								{
									sleep( 500 );
									// Same completeness check as runnableExchange. When the
									// profile is incomplete, the prompt is routed through handler
									// so the dialog is shown on its thread.
									LoginUserInfoTable loginUserTable = new LoginUserInfoTable();
									LoginUserInfoEntry userEntry = loginUserTable.getLoginUserInfo( AppContext
											.getInstance().getLogin_uid() );
									if( userEntry.getBasicinfo_fullfill() != 0 )
									{
										Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
												ChooseFriendActivity.class );
										intent.putExtra( "choose_friend_type", 2 );
										startActivity( intent );
									}
									else
									{
										handler.sendEmptyMessage( user_baseinfo_notfull );
									}
								}
								catch( InterruptedException e )
								{
									e.printStackTrace();
								}
							};
						}.start();
						break;
					case menu_uploadphoto:
						new Thread()
						{
							public void run()
							{
								try
								{
									sleep( 500 );
									handler.post( runnable );
								}
								catch( InterruptedException e )
								{
									e.printStackTrace();
								}

							};
						}.start();
						break;
					case menu_wematch:
						new Thread()
						{
							public void run()
							{
								try
								{
									sleep( 500 );
									Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
											ChooseBottleActivity.class );
									intent.putExtra( "type", "match" );
									startActivity( intent );
								}
								catch( InterruptedException e )
								{
									e.printStackTrace();
								}
							};
						}.start();
						break;
					default:
						break;
				}
			}
		} );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is set by the forward button before it leaves. Clearing it first means only the
		// first return after a forward triggers this page-1 refresh.
		if( AppContext.getInstance().isFromExchangePicDetail() )
		{
			AppContext.getInstance().setFromExchangePicDetail( false );
			page = 1;
			UICore.eventTask( this, this, EXEU_REFRESH_PIC_INFO, "", null );
		}
		MobclickAgent.onResume( this );
	}
	@Override
	public void execute( int mes, Object obj )
	{
		// Runs the request that matches the event code passed to UICore.eventTask. Each request
		// method answers by posting a message on handler.
		switch( mes )
		{
			case EXEU_EXCHANGE_PIC_INFO:
				getExchangePicFeed( ouid, page, picid );
				break;
			case EXEU_REFRESH_PIC_INFO:
				refreshExchangePicFeed( ouid, page, picid );
				break;
			case EXEU_LIKE_OPERATION:
				// liketype 0 is a like and 1 is an unlike, both on the current ouid and picid
				// fields.
				likeIOperationPicex( ouid, picid, 0 );
				break;
			case EXEU_UNLIKE_OPERATION:
				likeIOperationPicex( ouid, picid, 1 );
				break;
			case EXEU_ALLOW_PAINT_SUCCESS:
				// obj is the Integer given to UICore.eventTask by the paint buttons: 1 to allow
				// drawing, 0 to forbid it.
				int optype = (Integer) obj;
				setExpicPaint( ouid, picid, optype );
				break;
			case EXEU_DELETE_LOCATION:
				// A comment entry's location is deleted with its objtype_2 and objid_2, while the
				// root picture uses its own fields in the ROOT case below. Both are sent as
				// decimal strings.
				ExFeedInfoEntry mExFeedPicEntry = (ExFeedInfoEntry) obj;
				deleteLocation( String.valueOf( mExFeedPicEntry.getLocation_objtype_2() ),
						String.valueOf( mExFeedPicEntry.getLocation_objid_2() ) );
				break;
			case EXEU_DELETE_LOCATION_ROOT:
				ExchangePicInfoEntry mExEntry = (ExchangePicInfoEntry) obj;
				deleteLocation( String.valueOf( mExEntry.getLocation_objtype() ),
						String.valueOf( mExEntry.getLocation_objid() ) );
				break;

			case EXEU_SET_EXPIC_PERSONAL:
				// obj is 1 or 0 from the personal buttons in setViewValue's picture menu.
				optype = (Integer)obj; 
				set_expic_personal(optype);
				break;
			default:
				break;
		}
	}
	/**
	 *  设置图片是否允许涂鸦
	 */
	private void setExpicPaint( int ouid, int picid, int optype )
	{
		// Builds the GET query from the session fields plus ouid, picid and the requested optype.
		StringBuffer url = new StringBuffer( "https://203.0.113.1/openapi/set_expic_paint.json" );
		url.append( "?clitype=" + 2 );
		url.append( "&language=" + AppContext.language );
		url.append( "&login_uid=" + AppContext.getInstance().getLogin_uid() );
		url.append( "&login_token=" + AppContext.getInstance().getLogin_token() );
		url.append( "&ouid=" + ouid );
		url.append( "&picid=" + picid );
		url.append( "&optype=" + optype );
		try
		{
			String result = HttpUtils.doGet( url.toString() );
			// A null reply posts nothing, so the screen stays as it was.
			if( result != null )
			{
				JSONObject resultObj = new JSONObject( result ).getJSONObject( "results" );
				int authok = resultObj.getInt( "success" );
				// A success of 0 shows errmsg through the shared failure code, which also ends any
				// pull-refresh. Any other value posts the paint-success reply, which refreshes the
				// feed.
				if( authok == 0 )
				{
					String errmsg = resultObj.getString( "errmsg" );
					Message msg;
					msg = handler.obtainMessage( EXEU_EXCHANGE_PIC_INFO_FAILED, errmsg );
					handler.sendMessage( msg );
				}
				else
				{
					String successmsg = resultObj.getString( "successmsg" );
					Message msg;
					msg = handler.obtainMessage( EXEU_ALLOW_PAINT_SUCCESS, successmsg );
					handler.sendMessage( msg );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 喜欢或不喜欢交换图片 likeop_picex.json
	 * 
	 * @param ouid
	 * @param picid
	 * @param liketype
	 */
	private void likeIOperationPicex( int ouid, int picid, int liketype )
	{
		// Builds the like request. The liketype (0 like, 1 unlike) is set by execute.
		StringBuffer url = new StringBuffer( "https://203.0.113.1/openapi/likeop_picex.json" );
		url.append( "?clitype=" + 2 );
		url.append( "&language=" + AppContext.language );
		url.append( "&login_uid=" + AppContext.getInstance().getLogin_uid() );
		url.append( "&login_token=" + AppContext.getInstance().getLogin_token() );
		url.append( "&ouid=" + ouid );
		url.append( "&picid=" + picid );
		url.append( "&liketype=" + liketype );
		// Before logging, the regex replaces the token value up to the next '&' with ***, so the
		// log line carries every parameter but the token.
		ServiceUtils.dout( "likeIOperationPicex url: "
				+ url.toString().replaceAll( "login_token=[^&]*", "login_token=***" ) );
		try
		{
			String results = HttpUtils.doGet( url.toString() );
			ServiceUtils.dout( "likeIOperationPicex result:" + results );
			if( results != null )
			{
				JSONObject resultObj = new JSONObject( results ).getJSONObject( "results" );
				int success = resultObj.getInt( "success" );
				String errmsg = resultObj.getString( "errmsg" );
				String successmsg = resultObj.getString( "successmsg" );
				// Both outcomes toast the server text and then refresh the feed in handleMessage.
				// Only success 1 counts as success.
				if( success == 1 )
				{
					Message message = handler.obtainMessage( EXEU_LIKE_OP_PICEX_SUCCESS, successmsg );
					handler.sendMessage( message );
				}
				else
				{
					Message message = handler.obtainMessage( EXEU_LIKE_OP_PICEX_FAILED, errmsg );
					handler.sendMessage( message );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * The inflated detail view from the last setViewValue. handleMessage looks up the photo
	 * container and progress views in it when the image arrives.
	 */
	View view = null;

	/**
	 * Builds a new detail view from mExPicInfo and appends it to ll_content, so callers must clear
	 * ll_content first, as the refresh reply does, or views pile up. It also starts a thread to
	 * load the big picture.
	 */
	private void setViewValue()
	{
		view = LayoutInflater.from( this ).inflate( R.layout.exchange_pic_feed_detail, null );
		ImageView iv_ovatar_2 = (ImageView) view.findViewById( R.id.iv_ex_pic_ovatar_2 );
		TextView tv_ex_feed = (TextView) view.findViewById( R.id.tv_ex_feed );
		TextView tv_feed_time = (TextView) view.findViewById( R.id.tv_feed_time );
		TextView tv_comment = (TextView) view.findViewById( R.id.comments_ellipsis_text );
		ImageView iv_ovatar_right = (ImageView) view.findViewById( R.id.iv_ex_pic_ovatar_3 );
		RelativeLayout content_photo = (RelativeLayout)view.findViewById( R.id.rl_bottle_content_photo );
		bigImageView = (ImageView)view.findViewById(R.id.photo);
		Button bt_ex_comment = (Button) view.findViewById( R.id.bt_pic_comment );
		Button bt_ex_forward = (Button) view.findViewById( R.id.bt_pic_forward );
		LinearLayout feed_comment = (LinearLayout) view.findViewById( R.id.ll_feed_comment_content );
		exPicOuidEntry = mExPicInfo.getPic_info();
		imageLoader.displayImage( exPicOuidEntry.getSavatar(), iv_ovatar_2, Utility.getOptions_avatar(),
				Utility.getImageLoadingListenerInstance() );
		imageLoader.displayImage(exPicOuidEntry.getRavatar(), iv_ovatar_right, Utility.getOptions_avatar(), 
				Utility.getImageLoadingListenerInstance());
		iv_ovatar_2.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( ExchangePicFeedDetailActivity.this, UserSpaceActivity.class );
				intent.putExtra( "ouid", exPicOuidEntry.getSuid() );
				startActivity( intent );
			}
		} );
		iv_ovatar_right.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( ExchangePicFeedDetailActivity.this, UserSpaceActivity.class );
				intent.putExtra( "ouid", exPicOuidEntry.getRuid() );
				startActivity( intent );
			}
		} );
		String nickName = "";
		// The sender's name is colored red when the viewed owner is not the logged-in user and
		// blue when the owner is the logged-in user.
		if( ouid != AppContext.getInstance().getLogin_uid() )
		{
			nickName = "<font color='#DA4A37'>" + TextUtil.htmlEncode( exPicOuidEntry.getSnickname() ) + "</font>";
		}
		else
		{
			nickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode( exPicOuidEntry.getSnickname() ) + "</font>";
		}
		// Names and content are HTML-encoded before being wrapped in font tags, so user text is
		// shown as literal characters by Html.fromHtml.
		tv_ex_feed.setText( Html.fromHtml( nickName + TextUtil.htmlEncode( exPicOuidEntry.getExfeed_send_content() ) ) );
		// The time line is shown if either the time or the location is non-empty and hidden when
		// both are null or empty.
		if( ( exPicOuidEntry.getExfeed_send_time() != null && exPicOuidEntry.getExfeed_send_time().length() > 0 )
				|| ( exPicOuidEntry.getExfeed_send_location() != null && exPicOuidEntry.getExfeed_send_location()
						.length() > 0 ) )
		{
			tv_feed_time.setVisibility( View.VISIBLE );
			String time = "";
			if( exPicOuidEntry.getExfeed_send_time() != null && exPicOuidEntry.getExfeed_send_time().length() > 0 )
			{
				time = " #" + exPicOuidEntry.getExfeed_send_time();
			}
			String location = "";
			if( exPicOuidEntry.getExfeed_send_location() != null
					&& exPicOuidEntry.getExfeed_send_location().length() > 0 )
			{
				location = " @" + exPicOuidEntry.getExfeed_send_location();
			}
			// For example, a time of "3h" and a location of "Park" give " #3h @Park". A location
			// alone gives " @Park".
			tv_feed_time.setText( time + location );
			if( !TextUtils.isEmpty( location ) )
			{
				tv_feed_time.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// When the entry allows deleting its location, the dialog offers delete as
						// well as the map. Otherwise it offers only the map.
						if( exPicOuidEntry.getLocation_delete_enable() == 1 )
						{
							Context dialogContext = new ContextThemeWrapper( ExchangePicFeedDetailActivity.this,
									android.R.style.Theme_Light );
							String[] choices =
							{ getString( R.string.bottle_txt_check_location ),
									getString( R.string.bottle_txt_clean_location ) };
							MenuDialog.Builder builder = new MenuDialog.Builder( dialogContext );
							MenuDialog dialog = builder.setTitle( R.string.system_info ).setItems( choices,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick( DialogInterface dialog, int which )
										{
											dialog.dismiss();
											if( which == 0 )
											{
												dialog.dismiss();
												Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
														MapViewActivity.class );
												intent.putExtra( "longitude", exPicOuidEntry
														.getExfeed_send_lng() );
												intent.putExtra( "latidute", exPicOuidEntry
														.getExfeed_send_lat() );
												intent.putExtra( "location", exPicOuidEntry
														.getExfeed_send_location() );
												startActivity( intent );
											}
											else
											{
												// Carries the whole root entry, so execute can read
												// its location objtype and objid.
												UICore.eventTask( ExchangePicFeedDetailActivity.this,
														ExchangePicFeedDetailActivity.this,
														EXEU_DELETE_LOCATION_ROOT, "", exPicOuidEntry );
											}
										}
									} ).create();
							dialog.setCanceledOnTouchOutside( true );
							dialog.show();
						}
						else
						{
							Context dialogContext = new ContextThemeWrapper( ExchangePicFeedDetailActivity.this,
									android.R.style.Theme_Light );
							String[] choices =
							{ getString( R.string.bottle_txt_check_location ) };
							MenuDialog.Builder builder = new MenuDialog.Builder( dialogContext );
							MenuDialog dialog = builder.setTitle( R.string.system_info ).setItems( choices,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick( DialogInterface dialog, int which )
										{
											dialog.dismiss();
											Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
													MapViewActivity.class );
											intent.putExtra( "longitude", exPicOuidEntry.getExfeed_send_lng() );
											intent.putExtra( "latidute", exPicOuidEntry.getExfeed_send_lat() );
											intent.putExtra( "location", exPicOuidEntry.getExfeed_send_location() );
											startActivity( intent );
										}
									} ).create();
							dialog.setCanceledOnTouchOutside( true );
							dialog.show();
						}
					}
				} );
			}
		}
		else
		{
			tv_feed_time.setVisibility( View.GONE );
		}
		if( exPicOuidEntry.getExfeed_send_comment() != null && exPicOuidEntry.getExfeed_send_comment().length() > 0 )
		{
			String commentTips = TextUtil.R( "exchange_feed_comment_title" );
			ForegroundColorSpan span = new ForegroundColorSpan( getResources().getColor( R.color.txt_content_red ) );
			SpannableString spanString = new SpannableString( commentTips );
			spanString.setSpan( span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString( this,
					exPicOuidEntry.getExfeed_send_comment() );
			// Clears the old text first, because the colored title and the emoji-converted comment
			// are added with append.
			tv_comment.setText( null );
			tv_comment.append( spanString );
			tv_comment.append( spannableString );
		}
		LinearLayout comment_button_like = (LinearLayout) view.findViewById( R.id.comment_button_like );
		// With no picture URL the photo block is hidden, and neither the download nor the click
		// menu is set up.
		if(!TextUtils.isEmpty(exPicOuidEntry.getExfeed_pic())){
			content_photo.setVisibility( View.VISIBLE);
			// downloadImage runs on this thread and reports back through handler with
			// download_image.
			new Thread() {
				public void run() {
					downloadImage();
				};
				
			}.start();
			bigImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A picture that already has a drawn version opens showCommentPicFeedDialog.
					// Otherwise the same menu is built inline here, without the drawn-version item
					// and with the personal options.
					if(!TextUtils.isEmpty(exPicOuidEntry.getExfeed_pic_tuya())){
						showCommentPicFeedDialog(exPicOuidEntry);
					}else{
						LinearLayout layout = (LinearLayout) LayoutInflater.from(ExchangePicFeedDetailActivity.this).inflate(R.layout.menu_bottle_pic, null);
						final MenuDialog mdialog = new MenuDialog.Builder(ExchangePicFeedDetailActivity.this).setTitle(R.string.system_info)
								.setContentView(layout).create();
						mdialog.setCanceledOnTouchOutside(true);
						
						TextView bt_feed_comment_pic = (TextView)layout.findViewById( R.id.bt_feed_comment_pic );
						TextView bt_bottle_single = (TextView)layout.findViewById( R.id.bt_bottle_single );
						bt_bottle_single.setVisibility( View.GONE );
						
						TextView bt_drawing = (TextView)layout.findViewById( R.id.bt_drawing );
						TextView bt_allow_draw = (TextView)layout.findViewById( R.id.bt_allow_draw );
						TextView bt_not_allow_draw = (TextView)layout.findViewById( R.id.bt_not_allow_draw );
						final TextView photo_think_personal = (TextView)layout.findViewById( R.id.photo_think_personal );
						final TextView photo_think_not_personal = (TextView)layout.findViewById( R.id.photo_think_not_personal );
						 
						 // The two personal options are shown only when exfeed_personal_enable is
						 // not 0.
						 if(exPicOuidEntry.getExfeed_personal_enable() == 0)
						 {
							 photo_think_personal.setVisibility(View.GONE);
							 photo_think_not_personal.setVisibility(View.GONE);
						 }
						 else
						 {
							 photo_think_personal.setVisibility(View.VISIBLE);
							 photo_think_not_personal.setVisibility(View.VISIBLE);
						 }
						 
						 
						photo_think_personal.setOnClickListener(new OnClickListener()
						{
							
							@Override
							public void onClick(View v) {
								mdialog.dismiss();
								// The final argument reaches execute as obj: 1 for personal and 0
								// for not personal.
								UICore.eventTask( ExchangePicFeedDetailActivity.this,
										ExchangePicFeedDetailActivity.this,
										EXEU_SET_EXPIC_PERSONAL, "",1 );
								
							}
						});
						photo_think_not_personal.setOnClickListener(new OnClickListener()
						{
							
							@Override
							public void onClick(View v) {
								mdialog.dismiss();
								UICore.eventTask( ExchangePicFeedDetailActivity.this,
										ExchangePicFeedDetailActivity.this,
										EXEU_SET_EXPIC_PERSONAL, "",0 );
								
							}
						});
						
						bt_feed_comment_pic.setOnClickListener( new OnClickListener()
						{
							@Override
							public void onClick( View v )
							{
								mdialog.dismiss();
								byte[] tempBytes = null;
								try
								{
									// Takes the thumbnail from the image loader's memory cache. If
									// that throws, tempBytes stays null and the detail screen is
									// still opened with the big URL.
									tempBytes = ServiceUtils.BitmapTobytes( ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), exPicOuidEntry.getExfeed_pic() ) );
								}
								catch( Exception e )
								{
									e.printStackTrace();
								}
								Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
										PhotoDetailActivity.class );
								intent.putExtra( "pic_big", exPicOuidEntry.getExfeed_pic_big() );
								intent.putExtra( "thumbnail", tempBytes );
								startActivity( intent );
							}
						} );

						// The draw item is shown only when exfeed_pic_allowtuya is 1.
						if( exPicOuidEntry.getExfeed_pic_allowtuya() == 1 )
						{
							bt_drawing.setVisibility( View.VISIBLE );
							bt_drawing.setOnClickListener( new OnClickListener()
							{
								public void onClick( View v )
								{
									mdialog.dismiss();
									// Returns before the editor is launched if the full picture
									// never arrived.
									if( imageBitmap == null ) // the large image did not come: nothing to draw on
										return;
									// Writes the full picture as a quality-100 JPEG to the first
									// name from Utility.getNextFileName. A write failure is
									// printed and the editor still starts.
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									imageBitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos );
									byte[] tempBytes = baos.toByteArray();

									File file = Utility.getNextFileName();
									FileOutputStream fs = null;
									try
									{
										fs = new FileOutputStream( file );
										fs.write( tempBytes );
									}
									catch( IOException e )
									{
										e.printStackTrace();
									}
									finally
									{
										if( fs != null )
										{
											try
											{
												fs.close();
											}
											catch( IOException e )
											{
												e.printStackTrace();
											}
										}
									}
									// A second name from Utility.getNextFileName is given to the
									// editor as both the data URI and the output URI.
									File resultfile = Utility.getNextFileName();
									Uri fileUri = Uri.fromFile( resultfile );
									Intent newIntent = new Intent( ExchangePicFeedDetailActivity.this,
											FeatherActivity.class );
									newIntent.putExtra( "From_Type", 1024 );
									newIntent.setData( fileUri );
									newIntent.putExtra( "API_KEY", "xxxxx" );
									newIntent.putExtra( "output", Uri.parse( "file://" + resultfile.getAbsolutePath() ) );
									newIntent.putExtra( "output-format", Bitmap.CompressFormat.JPEG.name() );
									newIntent.putExtra( "output-quality", 90 );
									newIntent.putExtra( "tools-vibration-disabled", true );
									DisplayMetrics dMetric = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics( dMetric );
									// The size cap is the shorter screen side divided by 0.8. For
									// example, 720x1280 gives 720 / 0.8 = 900.
									int max_size = Math.min( dMetric.widthPixels, dMetric.heightPixels );
									max_size = (int) ( max_size / 0.8 );
									newIntent.putExtra( "max-image-size", max_size );
									newIntent.putExtra( "effect-enable-borders", true );
									// The result comes back to onActivityResult under
									// REQUESTCODE_FOR_DRAW.
									startActivityForResult( newIntent, REQUESTCODE_FOR_DRAW );
									overridePendingTransition( R.anim.translate_right_in, R.anim.translate_left_in );
								}
							} );
						}
						else
						{
							bt_drawing.setVisibility( View.GONE );
						}
						// A three-way flag: 0 hides both setting items, 1 offers "allow" (sends
						// optype 1), and any other value offers "not allow" (sends optype 0).
						if( exPicOuidEntry.getExfeed_pic_enabletuya() == 0 ) // 不显示涂鸦设置
						{
							bt_allow_draw.setVisibility( View.GONE );
							bt_not_allow_draw.setVisibility( View.GONE );
						}
						else if( exPicOuidEntry.getExfeed_pic_enabletuya() == 1 ) // 允许涂鸦
						{
							bt_allow_draw.setVisibility( View.VISIBLE );
							bt_not_allow_draw.setVisibility( View.GONE );
							bt_allow_draw.setOnClickListener( new OnClickListener()
							{
								@Override
								public void onClick( View v )
								{
									mdialog.dismiss();
									UICore.eventTask( ExchangePicFeedDetailActivity.this,
											ExchangePicFeedDetailActivity.this, EXEU_ALLOW_PAINT_SUCCESS, "", 1 );
								}
							} );
						}
						else
						// 不允许涂鸦
						{
							bt_allow_draw.setVisibility( View.GONE );
							bt_not_allow_draw.setVisibility( View.VISIBLE );
							bt_not_allow_draw.setOnClickListener( new OnClickListener()
							{
								@Override
								public void onClick( View v )
								{
									mdialog.dismiss();
									UICore.eventTask( ExchangePicFeedDetailActivity.this,
											ExchangePicFeedDetailActivity.this, EXEU_ALLOW_PAINT_SUCCESS, "", 0 );
								}
							} );
						}
						mdialog.show();
					}
				}
			});
		}
		else{
			content_photo.setVisibility( View.GONE);
		}
		
		// When exfeed_like_enable is not 1, the like button is INVISIBLE rather than GONE, so it
		// keeps its space in the layout.
		if( exPicOuidEntry.getExfeed_like_enable() == 1 )
		{
			comment_button_like.setVisibility( View.VISIBLE );
			ImageView mLikeIcon = (ImageView) view.findViewById( R.id.comment_button_like_icon );
			mLikeIcon.setImageResource( R.drawable.like_gray2 );
			comment_button_like.setBackgroundDrawable( getResources().getDrawable( R.drawable.photo_pill ) );
			comment_button_like.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Context dialogContext = new ContextThemeWrapper( ExchangePicFeedDetailActivity.this,
							android.R.style.Theme_Light );
					String[] choices =
					{ getString( R.string.exchange_like_photo_tips ) };
					MenuDialog dialog = new MenuDialog.Builder( dialogContext ).setTitle( R.string.system_info )
							.setItems( choices, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick( DialogInterface dialog, int which )
								{
											dialog.dismiss();
											if( which == 0 )
											{
												// Only the single choice, index 0, sends a like,
												// using the current picid and ouid fields.
												doLikePhoto( picid, ouid );
											}
								}
							} ).create();
					dialog.setCanceledOnTouchOutside( true );
					dialog.show();
				}
			} );
		}
		else
		{
			comment_button_like.setVisibility( View.INVISIBLE );
		}
		bt_ex_comment.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent commentIntent = new Intent( ExchangePicFeedDetailActivity.this, ExpandEditActivity.class );
				Bundle commentBundle = new Bundle();
				commentBundle.putString( "from_type", "replypic_picex" );
				commentBundle.putInt( "ouid", ouid );
				commentBundle.putInt( "picid", picid );
				commentIntent.putExtras( commentBundle );
				// Started for a result (code 0), so a returned need_refresh extra reloads the feed
				// in onActivityResult.
				startActivityForResult( commentIntent, 0 );
			}
		} );
		// Forward is offered only when the server enables it and the viewer is the picture's
		// owner.
		if( exPicOuidEntry.getExfeed_forward_enable() == 1 )
		{
			if( ouid == AppContext.getInstance().getLogin_uid() )
			{
				bt_ex_forward.setVisibility( View.VISIBLE );
				bt_ex_forward.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						Intent intent = new Intent( ExchangePicFeedDetailActivity.this, ChooseFriendActivity.class );
						intent.putExtra( "choose_friend_type", 5 );
						intent.putExtra( "picid", picid );
						intent.putExtra( "pic_uid", ouid );
						startActivity( intent );
						// Set after the friend picker starts, so onResume refreshes once when this
						// screen comes back.
						AppContext.getInstance().setFromExchangePicDetail( true );
					}
				} );
			}
			else
			{
				bt_ex_forward.setVisibility( View.GONE );
			}
		}
		else
		{
			bt_ex_forward.setVisibility( View.GONE );
		}
		// Each comment, like or unlike entry is inflated as a row and added to the comment
		// container.
		List<ExFeedInfoEntry> mExFeedPicEntries = mExPicInfo.getExfeeds_list();
		/**
		 * 评论内容
		 */
		if( mExFeedPicEntries != null && mExFeedPicEntries.size() > 0 )
		{
			for( int j = 0; j < mExFeedPicEntries.size(); j++ )
			{
				final ExFeedInfoEntry mExFeedPicEntry = mExFeedPicEntries.get( j );
				View feed_child = LayoutInflater.from( this ).inflate( R.layout.exchange_pic_feed_item, null );
				ImageView mFeedCommentAvatar = (ImageView) feed_child.findViewById( R.id.comment_profile_photo );
				ImageView link = (ImageView) feed_child.findViewById( R.id.iv_feed_comment_white );
				TextView tv_nickName = (TextView) feed_child.findViewById( R.id.tv_feed_comment_nickname );
				TextView tv_feed_comment_comment = (TextView) feed_child.findViewById( R.id.tv_feed_comment_comment );
				TextView tv_location = (TextView) feed_child.findViewById( R.id.tv_feed_comment_time );
				// A failure while starting the avatar load is printed, and the small default
				// avatar is shown instead.
				try
				{
					imageLoader.displayImage( mExFeedPicEntry.getExfeed_avatar(), mFeedCommentAvatar,
							Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance() );
				}
				catch( Exception e )
				{
					e.printStackTrace();
					mFeedCommentAvatar.setImageResource( R.drawable.avatar_default_small );
				}
				mFeedCommentAvatar.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						Intent intent = new Intent( ExchangePicFeedDetailActivity.this, UserSpaceActivity.class );
						intent.putExtra( "ouid", mExFeedPicEntry.getExfeed_uid() );
						startActivity( intent );
					}
				} );
				String feed_name = "";
				// The commenter's name is red for other users and blue for the logged-in user. It
				// stays empty when the nickname is empty.
				if( mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance().getLogin_uid() )
				{
					if( !TextUtils.isEmpty( mExFeedPicEntry.getExfeed_nickname() ) )
					{
						feed_name = "<font color='#DA4A37'>" + TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_nickname() )
								+ "</font>";
					}
				}
				else
				{
					if( !TextUtils.isEmpty( mExFeedPicEntry.getExfeed_nickname() ) )
					{
						feed_name = "<font color='#3F99D8'>" + TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_nickname() )
								+ "</font>";
					}
				}
				// Type 0 is a text comment with an optional quoted comment, 1 is a comment-only
				// row, and 2 and 3 show red and black like icons. Other types leave the row's main
				// text unset.
				switch( mExFeedPicEntry.getExfeed_type() )
				{
					case 0:
						link.setImageResource( R.drawable.feed_gray );
						String comment = "";
						// An entry with isnew 1 has its content wrapped in red.
						if( mExFeedPicEntry.getExfeed_isnew() == 1 )
						{
							comment = "<font color='#DA4A37'>"
									+ TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_content() ) + "</font>";
						}
						else
						{
							comment = TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_content() );
						}
						tv_nickName.setText( Html.fromHtml( feed_name + comment ) );
						if( !TextUtils.isEmpty( mExFeedPicEntry.getExfeed_comment() ) )
						{
							tv_feed_comment_comment.setVisibility( View.VISIBLE );
							String commentTips = TextUtil.R( "exchange_feed_comment_title" );
							ForegroundColorSpan span = new ForegroundColorSpan( getResources().getColor(
									R.color.txt_content_red ) );
							SpannableString spanString = new SpannableString( commentTips );
							spanString.setSpan( span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
							SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
									this, mExFeedPicEntry.getExfeed_comment() );
							tv_feed_comment_comment.setText( null );
							tv_feed_comment_comment.append( spanString );
							tv_feed_comment_comment.append( spannableString );
						}
						break;
					// Type 1 builds its text from spans (colored name, a space, red title, emoji
					// text), so it colors the whole row by isnew with setTextColor instead of font
					// tags.
					case 1:
						link.setVisibility( View.GONE );
						ForegroundColorSpan spanName;
						if( mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance().getLogin_uid() )
						{
							spanName = new ForegroundColorSpan( getResources().getColor( R.color.txt_content_red ) );
						}
						else
						{
							spanName = new ForegroundColorSpan( getResources().getColor( R.color.txt_content_blue ) );
						}
						SpannableString spanStringName = new SpannableString( mExFeedPicEntry.getExfeed_nickname() );
						spanStringName
								.setSpan( spanName, 0, mExFeedPicEntry.getExfeed_nickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						String commentTips = TextUtil.R( "exchange_feed_comment_title" );
						ForegroundColorSpan span = new ForegroundColorSpan( getResources().getColor( R.color.txt_content_red ) );
						SpannableString spanString = new SpannableString( commentTips );
						spanString.setSpan( span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString( this,
								mExFeedPicEntry.getExfeed_comment() );
						tv_nickName.setText( null );
						tv_nickName.append( spanStringName );
						tv_nickName.append( " " );
						tv_nickName.append( spanString );
						tv_nickName.append( spannableString );
						if( mExFeedPicEntry.getExfeed_isnew() == 1 )
						{
							tv_nickName.setTextColor( getResources().getColor( R.color.txt_content_red ) );
						}
						else
						{
							tv_nickName.setTextColor( getResources().getColor( R.color.black ) );
						}
						break;
					case 2:
						link.setImageResource( R.drawable.like_red3 );
						comment = "";
						if( mExFeedPicEntry.getExfeed_isnew() == 1 )
						{
							comment = "<font color='#DA4A37'>"
									+ TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_content() ) + "</font>";
						}
						else
						{
							comment = TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_content() );
						}
						tv_nickName.setText( Html.fromHtml( feed_name + comment ) );
						break;
					case 3:
						link.setImageResource( R.drawable.like_black3 );
						comment = "";
						if( mExFeedPicEntry.getExfeed_isnew() == 1 )
						{
							comment = "<font color='#DA4A37'>"
									+ TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_content() ) + "</font>";
						}
						else
						{
							comment = TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_content() );
						}
						tv_nickName.setText( Html.fromHtml( feed_name + comment ) );
						break;
					default:
						break;
				}
				// Time and location are grey HTML fragments. For example, a time of "5m" and a
				// location of "Cafe" show "#5m@Cafe" with no space between them.
				String timeComent = "";
				if( mExFeedPicEntry.getExfeed_time() != null && mExFeedPicEntry.getExfeed_time().length() > 0 )
				{
					timeComent = "<font color='#666666'>#" + TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_time() )
							+ "</font>";
				}
				String location = "";
				if( mExFeedPicEntry.getExfeed_location() != null && mExFeedPicEntry.getExfeed_location().length() > 0 )
				{
					location = "<font color='#666666'>@" + TextUtil.htmlEncode( mExFeedPicEntry.getExfeed_location() )
							+ "</font>";
				}
				tv_location.setText( Html.fromHtml( timeComent + location ) );
				if( !TextUtils.isEmpty( location ) )
				{
					// Copied to a final local so the click listener can read it.
					final String location2 = location;
					tv_location.setOnClickListener( new OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							if( location2.length() > 0 )
							{
								// A row's location can be deleted only when its
								// location_delete_enable_2 is 1. The delete goes out as
								// EXEU_DELETE_LOCATION with this entry.
								if( mExFeedPicEntry.getLocation_delete_enable_2() == 1 )
								{
									Context dialogContext = new ContextThemeWrapper(
											ExchangePicFeedDetailActivity.this, android.R.style.Theme_Light );
									String[] choices =
									{ getString( R.string.bottle_txt_check_location ),
											getString( R.string.bottle_txt_clean_location ) };
									MenuDialog.Builder builder = new MenuDialog.Builder( dialogContext );
									MenuDialog dialog = builder.setTitle( R.string.system_info ).setItems( choices,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick( DialogInterface dialog, int which )
												{
													dialog.dismiss();
													if( which == 0 )
													{
														Intent intent = new Intent(
																ExchangePicFeedDetailActivity.this,
																MapViewActivity.class );
														intent.putExtra( "longitude",
																mExFeedPicEntry.getExfeed_lng() );
														intent.putExtra( "latidute", mExFeedPicEntry.getExfeed_lat() );
														intent.putExtra( "location",
																mExFeedPicEntry.getExfeed_location() );
														startActivity( intent );
													}
													else
													{
														UICore.eventTask( ExchangePicFeedDetailActivity.this,
																ExchangePicFeedDetailActivity.this,
																EXEU_DELETE_LOCATION, "", mExFeedPicEntry );
													}
												}
											} ).create();
									dialog.setCanceledOnTouchOutside( true );
									dialog.show();
								}
								else
								{
									Context dialogContext = new ContextThemeWrapper(
											ExchangePicFeedDetailActivity.this, android.R.style.Theme_Light );
									String[] choices =
									{
										getString( R.string.bottle_txt_check_location )
									};
									MenuDialog.Builder builder = new MenuDialog.Builder( dialogContext );
									MenuDialog dialog = builder.setTitle( R.string.system_info ).setItems( choices,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick( DialogInterface dialog, int which )
												{
													dialog.dismiss();
													Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
															MapViewActivity.class );
													intent.putExtra( "longitude", mExFeedPicEntry.getExfeed_lng() );
													intent.putExtra( "latidute", mExFeedPicEntry.getExfeed_lat() );
													intent.putExtra( "location", mExFeedPicEntry.getExfeed_location() );
													startActivity( intent );
												}
											} ).create();
									dialog.setCanceledOnTouchOutside( true );
									dialog.show();
								}
							}
						}
					} );
				}
				feed_comment.addView( feed_child );
			}
		}
		// The detail view is added only after all comment rows are in place.
		ll_content.addView( view );
		/** 显示底部刷新文字 */
		rv.mfooterViewText.setVisibility( View.VISIBLE );
	}

	
	/*
	 * 喜欢某个图片
	 */
	public void doLikePhoto( int picid, int ouid )
	{
		// Overwrites the shared target fields before queuing, so the like and any later refresh
		// use these ids.
		this.ouid = ouid;
		this.picid = picid;
		UICore.eventTask( this, this, EXEU_LIKE_OPERATION, "", null ); // 执行喜欢某个动态信息操作
	}

	/*
	 * 显示喜欢/不喜欢弹窗
	 */
	public void showInfoPopupWindow( View achorView, int picid, int ouid )
	{
		// Also retargets ouid and picid, then toggles the like popup. A second call while it is
		// showing closes it.
		this.ouid = ouid;
		this.picid = picid;
		if( mLikePopview.isShowing() )
		{
			mLikePopview.dismiss();
		}
		else
		{
			// Offsets the popup 60 px right and 60 px up from the anchor's lower-left corner.
			mLikePopview.showAsDropDown( achorView, 60, -60 );
		}
	}

	/*
	 * 初始化喜欢弹窗
	 */
	private void initLikePopupWindow()
	{
		// Both icons route to this activity's onClick, which closes the popup and queues the like
		// or unlike event.
		mLikeView = LayoutInflater.from( this ).inflate( R.layout.pop_bottle_like_left, null );
		ImageView iv_unlike = (ImageView) mLikeView.findViewById( R.id.iv_unlike );
		ImageView iv_like = (ImageView) mLikeView.findViewById( R.id.iv_like );
		iv_unlike.setOnClickListener( this );
		iv_like.setOnClickListener( this );
		mLikePopview = new CustomPopupWindow( mLikeView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		mLikePopview.setBackgroundDrawable( getResources().getDrawable( R.drawable.like_frame_left ) );
		// Outside touches and focus let a tap elsewhere, or the back key, close the popup.
		mLikePopview.setOutsideTouchable( true );
		mLikePopview.update();
		mLikePopview.setTouchable( true );
		mLikePopview.setFocusable( true );
	}

	/**
	 * Reset to 1 before every refresh. No code here moves it past 1.
	 */
	private int page = 1;

	/**
	 * 获取交换图片动态信息
	 */
	private void getExchangePicFeed( int ouid, int page, int picid )
	{
		// Same query as refreshExchangePicFeed: 20 items per page for the given page.
		StringBuffer url = new StringBuffer( "https://203.0.113.1/openapi/get_picex_picfeeds.json" );
		url.append( "?clitype=" + 2 );
		url.append( "&language=" + AppContext.language );
		url.append( "&login_uid=" + AppContext.getInstance().getLogin_uid() );
		url.append( "&login_token=" + AppContext.getInstance().getLogin_token() );
		url.append( "&ouid=" + ouid );
		url.append( "&picid=" + picid );
		url.append( "&count=" + 20 );
		url.append( "&page=" + page );
		ServiceUtils.dout( "getExchangePicFeed url: "
				+ url.toString().replaceAll( "login_token=[^&]*", "login_token=***" ) );
		try
		{
			String results = HttpUtils.doGet( url.toString() );
			if( results != null )
			{
				ServiceUtils.dout( "getExchangePicFeed results:" + results );
				Gson gson = new Gson();
				// Gson maps the whole reply into ExchangePicFeedInfo. Only an authok of 1 counts
				// as a successful load.
				mExPicInfo = gson.fromJson( results, ExchangePicFeedInfo.class );
				if( mExPicInfo.getResults().getAuthok() == 1 )
				{
					// On success, the unread counts are seeded from the locally stored push notice
					// for the logged-in user, before the view is built.
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo( AppContext.getInstance().getLogin_uid() );
					if( pushInfo != null )
					{
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						new_task_count = pushInfo.getNew_task_count();
					}
					// The errmsg text rides along as obj, but the success branch in handleMessage
					// does not read it.
					Message message = handler.obtainMessage( EXEU_EXCHANGE_PIC_INFO, mExPicInfo.getResults()
							.getErrmsg() );
					handler.sendMessage( message );
				}
				else
				{
					Message message = handler.obtainMessage( EXEU_EXCHANGE_PIC_INFO_FAILED, mExPicInfo.getResults()
							.getErrmsg() );
					handler.sendMessage( message );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 刷新交换图片信息
	 */
	private void refreshExchangePicFeed( int ouid, int page, int picid )
	{
		// Same request as getExchangePicFeed, but its success code makes handleMessage clear and
		// rebuild the view. Null replies and exceptions also post a failure so the refresh spinner
		// always finishes.
		StringBuffer url = new StringBuffer( "https://203.0.113.1/openapi/get_picex_picfeeds.json" );
		url.append( "?clitype=" + 2 );
		url.append( "&language=" + AppContext.language );
		url.append( "&login_uid=" + AppContext.getInstance().getLogin_uid() );
		url.append( "&login_token=" + AppContext.getInstance().getLogin_token() );
		url.append( "&ouid=" + ouid );
		url.append( "&picid=" + picid );
		url.append( "&count=" + 20 );
		url.append( "&page=" + page );
		ServiceUtils.dout( "getExchangePicFeed url: "
				+ url.toString().replaceAll( "login_token=[^&]*", "login_token=***" ) );
		try
		{
			String results = HttpUtils.doGet( url.toString() );
			if( results != null )
			{
				ServiceUtils.dout( "getExchangePicFeed results:" + results );
				Gson gson = new Gson();
				mExPicInfo = gson.fromJson( results, ExchangePicFeedInfo.class );
				if( mExPicInfo.getResults().getAuthok() == 1 )
				{
					Message message = handler.obtainMessage( EXEU_REFRESH_PIC_INFO, mExPicInfo.getResults().getErrmsg() );
					handler.sendMessage( message );
				}
				else
				{
					Message message = handler.obtainMessage( EXEU_EXCHANGE_PIC_INFO_FAILED, mExPicInfo.getResults()
							.getErrmsg() );
					handler.sendMessage( message );
				}
			}
			else
			{
				handler.sendMessage( handler.obtainMessage( EXEU_EXCHANGE_PIC_INFO_FAILED, getString( R.string.error_data ) ) );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			handler.sendMessage( handler.obtainMessage( EXEU_EXCHANGE_PIC_INFO_FAILED, getString( R.string.error_data ) ) );
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// The receiver exists only after a successful first load. An unregister error is
			// caught and printed.
			if( receiver != null )
			{
				unregisterReceiver( receiver );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 接收广播获取实时通知更新UI
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// Updates every counter from the broadcast extras and redraws the notice bar.
			Bundle bundle = intent.getExtras();
			if( bundle != null )
			{
				// A missing key gives 0 for the counts and null for the strings, so a partial
				// broadcast clears the other counters.
				newBottleFeedCount = bundle.getInt( "bottle_feed_count" );
				newExchangeFeedCount = bundle.getInt( "exchange_feed_count" );
				newPicFeedCount = bundle.getInt( "new_picfeed_count" );
				newMessageCount = bundle.getInt( "message_count" );
				newNoticeCount = bundle.getInt( "notice_count" );
				message_content = bundle.getString( "message_content" );
				message_avatar = bundle.getString( "message_avatar" );
				newMaybeKownCount = bundle.getInt( "maybe_kown_count" );
				new_task_count =  bundle.getInt( "new_task_count" );
				pushNoticeUpdateUI();
			}
		}
	}

	@Override
	public boolean handleMessage( Message msg )
	{
		// Runs on the main thread. It always returns false, as no branch claims the message.
		switch( msg.what )
		{
			case EXEU_EXCHANGE_PIC_INFO:
				setViewValue();
				pushNoticeUpdateUI();
				// Registered only on the first-load path. Refreshes use EXEU_REFRESH_PIC_INFO and
				// do not register again.
				receiver = new PushBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction( "push" );
				registerReceiver( receiver, intentFilter );
				break;
			case EXEU_EXCHANGE_PIC_INFO_FAILED:
				onToast( (String) msg.obj );
				// Ends any pull-refresh spinner, since failures come from both loads and several
				// actions.
				rv.finishRefresh();
				break;
				
			case EXEU_REFRESH_PIC_INFO:
				// Clears the previous detail view, because setViewValue appends a new one.
				ll_content.removeAllViews();
				setViewValue();
				rv.finishRefresh();
				break;
			case EXEU_LIKE_OP_PICEX_SUCCESS:
				onToast( (String) msg.obj );
				// Both like outcomes and the personal setting outcome refresh the feed, so the
				// counters and icons match the server.
				UICore.eventTask( this, this, EXEU_REFRESH_PIC_INFO, "", null );
				break;
			case EXEU_LIKE_OP_PICEX_FAILED:
				onToast( (String) msg.obj );
				UICore.eventTask( this, this, EXEU_REFRESH_PIC_INFO, "", null );
				break;
			case EXEU_ALLOW_PAINT_SUCCESS:
				UICore.eventTask( this, this, EXEU_REFRESH_PIC_INFO, "", null );
				break;
			case user_baseinfo_notfull:
				// Shows the profile tip with prompt code 1, the same code that
				// sysMesPositiveButtonEvent turns into the settings screen.
				LoginUserInfoTable loginUserTable = new LoginUserInfoTable();
				LoginUserInfoEntry userEntry = loginUserTable.getLoginUserInfo( AppContext.getInstance().getLogin_uid() );
				showChoseMes( userEntry.getBasicinfo_tip(), 1 );
				break;
			case EXEU_DELETE_LOCATION_SUCCESS:
				// The success text is shown only when it is non-empty. The feed is then reloaded
				// so the cleared location disappears.
				if( !TextUtils.isEmpty( (String) msg.obj ) )
				{
					onToast( (String) msg.obj );
				}
				UICore.eventTask( ExchangePicFeedDetailActivity.this, ExchangePicFeedDetailActivity.this,
						EXEU_REFRESH_PIC_INFO, "", null );
				break;
			case EXEU_DELETE_LOCATION_FAILED:
				onToast( (String) msg.obj );
				break;
				
			// Shows the photo block and hides its progress view, whatever bitmap arrives.
			case download_image:
				Bitmap tempBP = (Bitmap) msg.obj;
				view.findViewById( R.id.rl_bottle_content_photo ).setVisibility( View.VISIBLE);
				view.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
				bigImageView.setVisibility(View.VISIBLE);
				// The scaled bitmap is set only when the full picture field is non-null.
				if( imageBitmap != null)
				{
					bigImageView.setImageBitmap(tempBP);
					
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Runs on the worker thread started by setViewValue. It fetches the full picture once, scales
	 * it to the screen width and posts the result as download_image.
	 */
	private void downloadImage()
	{
		try{
				// Reuses the bitmap from an earlier run, so a refresh does not download again.
				if(imageBitmap == null){
					imageBitmap = HttpUtils.getBitmapFromUrl( ExchangePicFeedDetailActivity.this, exPicOuidEntry.getExfeed_pic_big() );
				}
				Bitmap tempBitmap = null;
				// A picture wider than CanvasWidth is shrunk by the ratio from
				// ImageThumbnail.reckonThumbnail, aiming at CanvasWidth - 20.
				if(imageBitmap != null && imageBitmap.getWidth() > CanvasWidth){
					float scale = ImageThumbnail.reckonThumbnail( imageBitmap.getWidth(), imageBitmap.getHeight(), CanvasWidth - 20, 0 );
					tempBitmap = ImageThumbnail.PicZoom( imageBitmap, (int) ( imageBitmap.getWidth() / scale ), (int) ( imageBitmap.getHeight() / scale ) );
				}else{
					// A narrower picture is scaled up to the full width with its aspect ratio
					// kept. For example, 800x600 on a CanvasWidth of 1080 gives a height of 1080 *
					// 0.75 = 810.
					float height = (float) CanvasWidth * ( (float) imageBitmap.getHeight() / imageBitmap.getWidth() );
					tempBitmap = ImageThumbnail.PicZoom( imageBitmap, CanvasWidth, height ); // 按手机的宽度比例缩放
				}
				Message message = handler.obtainMessage( download_image, tempBitmap );
				handler.sendMessage( message );
		}catch( Exception e )
		{
			e.printStackTrace();
			// The fallback tries the fetch again if needed and posts the unscaled bitmap, which
			// may be null.
			if(imageBitmap == null){
				imageBitmap = HttpUtils.getBitmapFromUrl( ExchangePicFeedDetailActivity.this, exPicOuidEntry.getExfeed_pic_big() );
			}
			Message message = handler.obtainMessage( download_image, imageBitmap );
			handler.sendMessage( message );
		}
	}

	public void sysMesPositiveButtonEvent( int what )
	{
		// 1 is the prompt code used for the incomplete-profile message, and it opens the settings
		// screen.
		if( what == 1 )
		{
			Intent intent = new Intent( this, SettingActivity.class );
			startActivity( intent );
		}
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.topbar_back:
				finish();
				break;
			case R.id.notice_bottom_layout:
				doFeedsAction();
				break;
			case R.id.iv_unlike:
				mLikePopview.dismiss();
				// Both icons act on the ouid and picid last set by showInfoPopupWindow.
				UICore.eventTask( this, this, EXEU_UNLIKE_OPERATION, "", null ); // 执行不喜欢某个动态信息操作
				break;
			case R.id.iv_like:
				mLikePopview.dismiss();
				UICore.eventTask( this, this, EXEU_LIKE_OPERATION, "", null ); // 执行喜欢某个动态信息操作
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		/** 判断是否需要刷新数据 */
		if( data != null && data.getBooleanExtra( "need_refresh", false ) )
		{
			page = 1;
			UICore.eventTask( this, this, EXEU_REFRESH_PIC_INFO, "", null );
		}
		// After a successful drawing, opens the editor screen in paint_picex mode, with this
		// class's name as return_type.
		if( resultCode == Activity.RESULT_OK && REQUESTCODE_FOR_DRAW == requestCode )
		{
			Intent commentIntent = new Intent( this, ExpandEditActivity.class );
			Bundle commentBundle = new Bundle();
			commentBundle.putString( "from_type", "paint_picex" );
			commentBundle.putInt( "ouid", ouid );
			commentBundle.putInt( "picid", picid );
			commentBundle.putString( "return_type", ExchangePicFeedDetailActivity.class.getSimpleName() );
			commentIntent.putExtras( commentBundle );
			startActivity( commentIntent );
		}
	}
	
	/**
	 * Always lists two entries, notices then messages. Each is prefixed with its count when the
	 * count is positive, for example "3" plus the notice label.
	 */
	public void doMessageAction()
	{
		Context dialogContext = new ContextThemeWrapper( this, android.R.style.Theme_Light );
		String[] choices = new String[2];
		if( newNoticeCount > 0 )
		{
			choices[0] = newNoticeCount + getString( R.string.bottle_txt_notice_list );
		}
		else
		{
			choices[0] = getString( R.string.bottle_txt_notice_list );
		}
		if( newMessageCount > 0 )
		{
			choices[1] = newMessageCount + getString( R.string.bottle_txt_message_list );
		}
		else
		{
			choices[1] = getString( R.string.bottle_txt_message_list );
		}
		MenuDialog dialog = new MenuDialog.Builder( dialogContext ).setTitle( R.string.system_info ).setItems(
				choices, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
						if( which == 0 )
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
									NoticeListActivity.class );
							startActivity( intent );
						}
						else
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this,
									MessageListActivity.class );
							startActivity( intent );
						}
					}
				} ).create();
		dialog.setCanceledOnTouchOutside( true );
		dialog.show();
	}

	/**
	 * Lists only the counters above zero, so with every count at 0 the dialog opens with no items.
	 */
	public void doFeedsAction()
	{
		Context dialogContext = new ContextThemeWrapper( this, android.R.style.Theme_Light );
		final List<String> choices = new ArrayList<String>();
		if( newBottleFeedCount > 0 )
		{
			choices.add( newBottleFeedCount + getString( R.string.bottle_txt_new_bottle_feed ) );
		}
		if( newExchangeFeedCount > 0 )
		{
			choices.add( newExchangeFeedCount + getString( R.string.bottle_txt_new_exchange_feed ) );
		}
		if( newNoticeCount > 0 )
		{
			choices.add( newNoticeCount + getString( R.string.bottle_txt_notice_list ) );
		}
		if( newMessageCount > 0 )
		{
			choices.add( newMessageCount + getString( R.string.bottle_txt_message_list ) );
		}
		if( newMaybeKownCount > 0 )
		{
			choices.add( newMaybeKownCount + getString( R.string.bottle_txt_new_maybe_kown ) );
		}
		if( newPicFeedCount > 0 )
		{
			choices.add( newPicFeedCount + getString( R.string.photo_txt_new_picfeed ) );
		}
		if(new_task_count > 0)
		{
			choices.add( new_task_count + getString( R.string.task_txt_new ) );
		}
		// Copied to an array so the click listener can look up the label the user tapped.
		final String items[] = choices.toArray( new String[choices.size()] );
		MenuDialog dialog = new MenuDialog.Builder( dialogContext ).setTitle( R.string.system_info ).setItems( items,
				new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
						// A choice is matched by searching the tapped label for each resource
						// string in turn, and the first label found wins. The order of these
						// checks therefore matters if one label contains another.
						if( items[which].indexOf( getString( R.string.bottle_txt_new_bottle_feed ) ) != -1 )
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this, HomeActivity.class );
							// The static mode fields and the AppContext flags are set before
							// HomeActivity starts, so it opens the right tab in the right state.
							BottleFragment.mode = 1;
							AppContext.getInstance().setRefreshBottleTimeline( true );
							AppContext.getInstance().setCurrentItem( 1 );
							startActivity( intent );
						}
						else if( items[which].indexOf( getString( R.string.bottle_txt_new_exchange_feed ) ) != -1 )
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this, HomeActivity.class );
							ExchangeFragment.mode = 0;
							AppContext.getInstance().setFromExchangeTimeToChangeFriend( true );
							AppContext.getInstance().setCurrentItem( 0 );
							startActivity( intent );
						}
						else if( items[which].indexOf( getString( R.string.bottle_txt_notice_list ) ) != -1 )
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this, NoticeListActivity.class );
							startActivity( intent );
						}
						else if( items[which].indexOf( getString( R.string.bottle_txt_message_list ) ) != -1 )
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this, MessageListActivity.class );
							startActivity( intent );
						}
						else if( items[which].indexOf( getString( R.string.bottle_txt_new_maybe_kown ) ) != -1 )
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this, BottleFriendActivity.class );
							intent.putExtra( "from_type", 2 );
							startActivity( intent );
						}
						else if( choices.get( which ).indexOf( getString( R.string.photo_txt_new_picfeed ) ) != -1 )
						{
							Intent intent = new Intent( ExchangePicFeedDetailActivity.this, HomeActivity.class );
							PhotoTimelineFragment.mode = 0;
							AppContext.getInstance().setCurrentItem( 2 );
							AppContext.getInstance().setPhotoTimelineAllRefresh( true );
							startActivity( intent );
						}else if(choices.get(which).indexOf(getString(R.string.task_txt_new)) != -1){
							Intent intent = new Intent(ExchangePicFeedDetailActivity.this, TaskActivity.class);
							startActivity(intent);
						}
					}
				} ).create();
		dialog.setCanceledOnTouchOutside( true );
		dialog.show();
	}

	/**
	 * Shows the bar when the sum of the seven counters is positive, with that sum as the badge.
	 * For example, 2 bottle feeds and 3 messages show "5".
	 */
	public void pushNoticeUpdateUI()
	{
		if( newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount
				+ newPicFeedCount + new_task_count > 0 )
		{
			bottomLayout.setVisibility( View.VISIBLE );
			contentView.setText( message_content );
			btnCount.setText( newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount
					+ newMaybeKownCount + newPicFeedCount + new_task_count + "" );
			imageLoader.displayImage( message_avatar, avatarView, Utility.getOptions_big_avatar(), Utility
					.getImageLoadingListenerInstance() );
		}
		else
		{
			bottomLayout.setVisibility( View.GONE );
		}
	}
	/**
	 * The picture menu for a picture that already has a drawn version. It relabels the second item
	 * to open that drawn image and leaves the personal options at their layout defaults.
	 */
	private void showCommentPicFeedDialog( final ExchangePicInfoEntry message )
	{
		LinearLayout layout = (LinearLayout) LayoutInflater.from( this ).inflate( R.layout.menu_bottle_pic, null );
		final MenuDialog mdialog = new MenuDialog.Builder( this ).setTitle( R.string.system_info )
				.setContentView( layout ).create();
		mdialog.setCanceledOnTouchOutside( true );

		TextView bt_feed_comment_pic = (TextView) layout.findViewById( R.id.bt_feed_comment_pic );
		TextView bt_bottle_single = (TextView) layout.findViewById( R.id.bt_bottle_single );
		// The label text comes from TextUtil.R with this resource name.
		bt_bottle_single.setText( TextUtil.R( "bottle_txt_feed_comment_tuya" ) );
		TextView bt_drawing = (TextView) layout.findViewById( R.id.bt_drawing );
		TextView bt_allow_draw = (TextView) layout.findViewById( R.id.bt_allow_draw );
		TextView bt_not_allow_draw = (TextView) layout.findViewById( R.id.bt_not_allow_draw );

		bt_feed_comment_pic.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				mdialog.dismiss();
				byte[] tempBytes = null;
				try
				{
					// If the cache lookup throws, the thumbnail is sent as null.
					tempBytes = ServiceUtils.BitmapTobytes( ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getExfeed_pic() ) );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				Intent intent = new Intent( ExchangePicFeedDetailActivity.this, PhotoDetailActivity.class );
				intent.putExtra( "pic_big", message.getExfeed_pic_big() );
				intent.putExtra( "thumbnail", tempBytes );
				startActivity( intent );
			}
		} );

		bt_bottle_single.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				mdialog.dismiss();
				Intent intent = new Intent( ExchangePicFeedDetailActivity.this, PhotoDetailActivity.class );
				intent.putExtra( "pic_big", message.getExfeed_pic_tuya() );
				ExchangePicFeedDetailActivity.this.startActivity( intent );
			}
		} );
		// The draw and setting flags come from exPicOuidEntry, the same root entry that
		// setViewValue passes in as message.
		if( exPicOuidEntry.getExfeed_pic_allowtuya() == 1 )
		{
			bt_drawing.setVisibility( View.VISIBLE );
			bt_drawing.setOnClickListener( new OnClickListener()
			{
				public void onClick( View v )
				{
					mdialog.dismiss();
					if( imageBitmap == null ) // the large image did not come: nothing to draw on
						return;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					imageBitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos );
					byte[] tempBytes = baos.toByteArray();

					File file = Utility.getNextFileName();
					FileOutputStream fs = null;
					try
					{
						fs = new FileOutputStream( file );
						fs.write( tempBytes );
					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
					finally
					{
						if( fs != null )
						{
							try
							{
								fs.close();
							}
							catch( IOException e )
							{
								e.printStackTrace();
							}
						}
					}
					File resultfile = Utility.getNextFileName();
					Uri fileUri = Uri.fromFile( resultfile );
					Intent newIntent = new Intent( ExchangePicFeedDetailActivity.this, FeatherActivity.class );
					newIntent.putExtra( "From_Type", 1024 );
					newIntent.setData( fileUri );
					newIntent.putExtra( "API_KEY", "xxxxx" );
					newIntent.putExtra( "output", Uri.parse( "file://" + resultfile.getAbsolutePath() ) );
					newIntent.putExtra( "output-format", Bitmap.CompressFormat.JPEG.name() );
					newIntent.putExtra( "output-quality", 90 );
					newIntent.putExtra( "tools-vibration-disabled", true );
					DisplayMetrics dMetric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics( dMetric );
					int max_size = Math.min( dMetric.widthPixels, dMetric.heightPixels );
					max_size = (int) ( max_size / 0.8 );
					newIntent.putExtra( "max-image-size", max_size );
					newIntent.putExtra( "effect-enable-borders", true );
					startActivityForResult( newIntent, REQUESTCODE_FOR_DRAW );
					overridePendingTransition( R.anim.translate_right_in, R.anim.translate_left_in );
				}
			} );
		}
		else
		{
			bt_drawing.setVisibility( View.GONE );
		}
		// Same three-way rule as the inline menu: 0 hides both items, 1 allows, and any other
		// value forbids.
		if( exPicOuidEntry.getExfeed_pic_enabletuya() == 0 )
		{
			bt_allow_draw.setVisibility( View.GONE );
			bt_not_allow_draw.setVisibility( View.GONE );
		}
		else if( exPicOuidEntry.getExfeed_pic_enabletuya() == 1 )
		{
			bt_allow_draw.setVisibility( View.VISIBLE );
			bt_not_allow_draw.setVisibility( View.GONE );
			bt_allow_draw.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					mdialog.dismiss();
					UICore.eventTask( ExchangePicFeedDetailActivity.this, ExchangePicFeedDetailActivity.this,
							EXEU_ALLOW_PAINT_SUCCESS, "", 1 );
				}
			} );
		}
		else
		{
			bt_allow_draw.setVisibility( View.GONE );
			bt_not_allow_draw.setVisibility( View.VISIBLE );
			bt_not_allow_draw.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					mdialog.dismiss();
					UICore.eventTask( ExchangePicFeedDetailActivity.this, ExchangePicFeedDetailActivity.this,
							EXEU_ALLOW_PAINT_SUCCESS, "", 0 );
				}
			} );
		}
		mdialog.show();
	}
	/**
	 * 删除图片位置信息
	 * 
	 * @param objtype
	 * @param objid
	 */
	private void deleteLocation( String objtype, String objid )
	{
		// Sends the object type and id of the entry whose location is cleared. The reply must
		// parse as JSON with a results object.
		StringBuffer url = new StringBuffer( "https://203.0.113.1/openapi/delete_location.json" );
		url.append( "?clitype=" + 2 );
		url.append( "&language=" + AppContext.language );
		url.append( "&login_uid=" + AppContext.getInstance().getLogin_uid() );
		url.append( "&login_token=" + AppContext.getInstance().getLogin_token() );
		url.append( "&objtype=" + objtype );
		url.append( "&objid=" + objid );
		ServiceUtils.dout( "deleteLocation url:"
				+ url.toString().replaceAll( "login_token=[^&]*", "login_token=***" ) );
		try
		{
			String result = HttpUtils.doGet( url.toString() );
			ServiceUtils.dout( "deleteLocation result:" + result );
			// A null or malformed reply throws here. The exception is printed and no message is
			// posted, so the feed is not reloaded.
			JSONObject resultObj = new JSONObject( result ).getJSONObject( "results" );
			int success = resultObj.getInt( "success" );
			String errmsg = resultObj.getString( "errmsg" );
			String successmsg = resultObj.getString( "successmsg" );
			if( success == 1 )
			{
				Message message = handler.obtainMessage( EXEU_DELETE_LOCATION_SUCCESS, successmsg );
				handler.sendMessage( message );
			}
			else
			{
				Message message = handler.obtainMessage( EXEU_DELETE_LOCATION_FAILED, errmsg );
				handler.sendMessage( message );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets whether the current picture is personal (optype 1) or not (optype 0), using the shared
	 * ouid and picid fields.
	 */
	private void set_expic_personal(int optype)
	{
		StringBuffer url = new StringBuffer( "https://203.0.113.1/openapi/set_expic_personal.json" );
		url.append( "?clitype=" + 2 );
		url.append( "&language=" + AppContext.language );
		url.append( "&login_uid=" + AppContext.getInstance().getLogin_uid() );
		url.append( "&login_token=" + AppContext.getInstance().getLogin_token() );
		url.append( "&ouid=" + ouid );
		url.append( "&picid=" + picid );
		url.append( "&optype=" + optype );
		ServiceUtils.dout( "set_expic_personal url: "
				+ url.toString().replaceAll( "login_token=[^&]*", "login_token=***" ) );
		try
		{
			String results = HttpUtils.doGet( url.toString() );
			ServiceUtils.dout( "set_expic_personal result:" + results );
			if( results != null )
			{
				JSONObject resultObj = new JSONObject( results ).getJSONObject( "results" );
				int success = resultObj.getInt( "success" );
				String errmsg = resultObj.getString( "errmsg" );
				String successmsg = resultObj.getString( "successmsg" );
				if( success == 1 )
				{
					// Reports through the like-operation codes, so handleMessage shows the server
					// text and refreshes just as it does after a like.
					Message message = handler.obtainMessage( EXEU_LIKE_OP_PICEX_SUCCESS, successmsg );
					handler.sendMessage( message );
				}
				else
				{
					Message message = handler.obtainMessage( EXEU_LIKE_OP_PICEX_FAILED, errmsg );
					handler.sendMessage( message );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}

package com.veldatra.bottle.util;

import android.content.Context;

/**
 * Process-wide state: the logged-in user, the last location, the request language, the unread
 * counts shown in the menus and the flags screens leave for each other (where a screen was opened
 * from, and which lists must be reloaded when they come back).
 */
public class AppContext {

	/** Request language: 0 English, 1 simplified Chinese, 2 traditional Chinese. */
	public static int language = 0;
	/** Set once HomeActivity has run its first start-up work in this process. */
	public static boolean FIRTH_INIT = false;

	private static AppContext instance;
	private static Context context;

	private int login_uid;
	private String login_token;
	private String deviceId;
	private double latitude;
	private double longitude;
	private int currentItem;

	private int new_BoardCount;
	private int new_FootPrintsCount;
	private int tips_more;
	private int publicPhotoId;

	private boolean refreshBottleTimeline;
	private boolean photoTimelineAllRefresh;
	private boolean photoSingleActRefresh;
	private boolean bottleDetailActNeedRefresh;
	private boolean conversationListActRefresh;
	private boolean currentActIsConversationAct;

	private boolean fromBottleTime;
	private boolean fromBottleSingle;
	private boolean fromExchangeTime;
	private boolean fromExchangeTimeToChangeFriend;
	private boolean fromExchangeInfo;
	private boolean fromExchangePicDetail;
	private boolean fromExchangePicSession;
	private boolean fromPhotoTimeline;
	private boolean fromUserPhotoActivity;
	private boolean fromTaskActivity2PhotoTime;

	private boolean messageListActivity;
	private boolean noticeListActivity;
	private boolean friendFeedActivity;
	private boolean gotoMyfriend;
	private boolean gotoMaybeKown;

	private AppContext() {
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}

	public static void setLanguage(int language) {
		AppContext.language = language;
	}

	public int getLogin_uid() {
		return login_uid;
	}

	public void setLogin_uid(int login_uid) {
		this.login_uid = login_uid;
	}

	public String getLogin_token() {
		return login_token;
	}

	public void setLogin_token(String login_token) {
		this.login_token = login_token;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public int getNew_BoardCount() {
		return new_BoardCount;
	}

	public void setNew_BoardCount(int new_BoardCount) {
		this.new_BoardCount = new_BoardCount;
	}

	public int getNew_FootPrintsCount() {
		return new_FootPrintsCount;
	}

	public void setNew_FootPrintsCount(int new_FootPrintsCount) {
		this.new_FootPrintsCount = new_FootPrintsCount;
	}

	public int getTips_more() {
		return tips_more;
	}

	public void setTips_more(int tips_more) {
		this.tips_more = tips_more;
	}

	public int getPublicPhotoId() {
		return publicPhotoId;
	}

	public void setPublicPhotoId(int publicPhotoId) {
		this.publicPhotoId = publicPhotoId;
	}

	public boolean isRefreshBottleTimeline() {
		return refreshBottleTimeline;
	}

	public void setRefreshBottleTimeline(boolean refreshBottleTimeline) {
		this.refreshBottleTimeline = refreshBottleTimeline;
	}

	public boolean isPhotoTimelineAllRefresh() {
		return photoTimelineAllRefresh;
	}

	public void setPhotoTimelineAllRefresh(boolean photoTimelineAllRefresh) {
		this.photoTimelineAllRefresh = photoTimelineAllRefresh;
	}

	public boolean isPhotoSingleActRefresh() {
		return photoSingleActRefresh;
	}

	public void setPhotoSingleActRefresh(boolean photoSingleActRefresh) {
		this.photoSingleActRefresh = photoSingleActRefresh;
	}

	public boolean isBottleDetailActNeedRefresh() {
		return bottleDetailActNeedRefresh;
	}

	public void setBottleDetailActNeedRefresh(boolean bottleDetailActNeedRefresh) {
		this.bottleDetailActNeedRefresh = bottleDetailActNeedRefresh;
	}

	public boolean isConversationListActRefresh() {
		return conversationListActRefresh;
	}

	public void setConversationListActRefresh(boolean conversationListActRefresh) {
		this.conversationListActRefresh = conversationListActRefresh;
	}

	public boolean getCurrentActIsConversationAct() {
		return currentActIsConversationAct;
	}

	public void setCurrentActIsConversationAct(boolean currentActIsConversationAct) {
		this.currentActIsConversationAct = currentActIsConversationAct;
	}

	public boolean isFromBottleTime() {
		return fromBottleTime;
	}

	public void setFromBottleTime(boolean fromBottleTime) {
		this.fromBottleTime = fromBottleTime;
	}

	public boolean isFromBottleSingle() {
		return fromBottleSingle;
	}

	public void setFromBottleSingle(boolean fromBottleSingle) {
		this.fromBottleSingle = fromBottleSingle;
	}

	public boolean isFromExchangeTime() {
		return fromExchangeTime;
	}

	public void setFromExchangeTime(boolean fromExchangeTime) {
		this.fromExchangeTime = fromExchangeTime;
	}

	public boolean isFromExchangeTimeToChangeFriend() {
		return fromExchangeTimeToChangeFriend;
	}

	public void setFromExchangeTimeToChangeFriend(boolean fromExchangeTimeToChangeFriend) {
		this.fromExchangeTimeToChangeFriend = fromExchangeTimeToChangeFriend;
	}

	public boolean isFromExchangeInfo() {
		return fromExchangeInfo;
	}

	public void setFromExchangeInfo(boolean fromExchangeInfo) {
		this.fromExchangeInfo = fromExchangeInfo;
	}

	public boolean isFromExchangePicDetail() {
		return fromExchangePicDetail;
	}

	public void setFromExchangePicDetail(boolean fromExchangePicDetail) {
		this.fromExchangePicDetail = fromExchangePicDetail;
	}

	public boolean isFromExchangePicSession() {
		return fromExchangePicSession;
	}

	public void setFromExchangePicSession(boolean fromExchangePicSession) {
		this.fromExchangePicSession = fromExchangePicSession;
	}

	public boolean isFromPhotoTimeLine() {
		return fromPhotoTimeline;
	}

	public void setFromPhotoTimeline(boolean fromPhotoTimeline) {
		this.fromPhotoTimeline = fromPhotoTimeline;
	}

	public boolean isFromUserPhotoActivity() {
		return fromUserPhotoActivity;
	}

	public void setFromUserPhotoActivity(boolean fromUserPhotoActivity) {
		this.fromUserPhotoActivity = fromUserPhotoActivity;
	}

	public boolean isFromTaskActivity2PhotoTime() {
		return fromTaskActivity2PhotoTime;
	}

	public void setFromTaskActivity2PhotoTime(boolean fromTaskActivity2PhotoTime) {
		this.fromTaskActivity2PhotoTime = fromTaskActivity2PhotoTime;
	}

	public boolean isMessageListActivity() {
		return messageListActivity;
	}

	public void setMessageListActivity(boolean messageListActivity) {
		this.messageListActivity = messageListActivity;
	}

	public boolean isNoticeListActivity() {
		return noticeListActivity;
	}

	public void setNoticeListActivity(boolean noticeListActivity) {
		this.noticeListActivity = noticeListActivity;
	}

	public boolean isFriendFeedActivity() {
		return friendFeedActivity;
	}

	public void setFriendFeedActivity(boolean friendFeedActivity) {
		this.friendFeedActivity = friendFeedActivity;
	}

	public boolean isGotoMyfriend() {
		return gotoMyfriend;
	}

	public void setGoToMyfriend(boolean gotoMyfriend) {
		this.gotoMyfriend = gotoMyfriend;
	}

	public boolean isGotoMaybeKown() {
		return gotoMaybeKown;
	}

	public void setGotoMaybeKown(boolean gotoMaybeKown) {
		this.gotoMaybeKown = gotoMaybeKown;
	}
}

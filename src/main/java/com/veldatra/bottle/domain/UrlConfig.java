/*
 * Holds the addresses of the server endpoints the app calls, as string constants kept in one
 * place. Most are formed by joining the shared base address with a path under openapi/ that ends
 * in .json. The update download uses a download/ path on the same base instead. The geocoding and
 * static map addresses point at outside map services and ignore the base. There are no methods and
 * no mutable state, so no call order matters, and because each value is a compile-time constant,
 * classes that read them get copies inlined when they are compiled.
 */
package com.veldatra.bottle.domain;

/**
 * Used only through its static fields, so nothing in it needs an instance. Field names mostly echo
 * the last path segment, so a path can usually be found by searching for its name. That does not
 * always hold: the download field and the user profile field name their paths differently, so
 * check the string rather than the name before reusing one.
 */
public class UrlConfig {
	/**
	 * Base for every openapi and download address below. The trailing slash is needed because each
	 * path is appended with no separator: url + "openapi/login.json" gives the base followed
	 * directly by openapi/login.json, and dropping the slash would fuse host and path into one
	 * invalid host. Since this field and each concatenation with it are constant expressions,
	 * changing the value reaches other classes only once they are recompiled too; a build that
	 * skips them keeps the old address. The scheme here is https, unlike the two map addresses.
	 */
	public static final String url = "https://203.0.113.10/";
	/*
	 * 初始化
	 */
	// 初始化物漂
	public static final String init_config = url + "openapi/init_config.json";
	// 物漂升级
	public static final String dwnload_url = url + "download/mobibottle.apk";
	/**
	 * Stands apart from the base and uses plain http. It ends at the latlng= query parameter, so a
	 * caller must append the coordinates itself in the geocoding service's latitude,longitude
	 * order. For example, appending 31.23,121.47 asks for the address near that point. Any further
	 * parameters must follow with &. The json path segment selects a JSON reply.
	 */
	public static final String get_google_geo_code = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
	/*
	 * 搜索
	 */
	// 搜索用户
	public static final String search_users_list = url + "openapi/search_users_list.json";
	/**
	 * Sign-in address, the first of the account calls. It and logout are built on the same base as
	 * the other openapi paths, so pointing the base elsewhere moves the whole session to that
	 * server.
	 */
	public static final String login = url + "openapi/login.json"; // 登陆
	/**
	 * Sign-out counterpart of login, kept as its own path rather than a parameter on the login
	 * call.
	 */
	public static final String logout = url + "openapi/logout.json";// 登出
	/**
	 * Has no note of its own; it sits just before open_invite, which the note marks as the invite
	 * call, and both hang off the same openapi base.
	 */
	public static final String get_invite_prompt = url + "openapi/get_invite_prompt.json";
	// 邀请
	public static final String open_invite = url + "openapi/open_invite.json";
	// 基本资料
	public static final String get_loginuser_info = url + "openapi/get_loginuser_info.json";
	// 发送瓶子条件
	public static final String get_sendbt_priv = url + "openapi/get_sendbt_priv.json";
	/**
	 * Distinct from get_sendbt_priv above, which the note groups under bottle-sending conditions.
	 * The two paths differ only by the single segment, so pick by the exact path the server
	 * expects, not by the shared note.
	 */
	public static final String get_sendsinglebt_priv = url + "openapi/get_sendsinglebt_priv.json";
	/**
	 * Not covered by any note, and unrelated to the sending checks around it. It is also a
	 * different path from set_password_info further down, which the note ties to changing password
	 * and email.
	 */
	public static final String reset_password = url + "openapi/reset_password.json";
	// 绑定
	public static final String get_usenet_priv = url + "openapi/get_usenet_priv.json";
	// 同步好友
	public static final String open_syncfriends = url + "openapi/open_syncfriends.json";
	// 搜索地址
	public static final String search_offset = url + "openapi/search_offset.json";
	// 搜索城市
	public static final String search_city = url + "openapi/search_city.json";
	// 修改昵称，性别，生日，星座
	public static final String set_basic_info = url + "openapi/set_basic_info.json";
	// 修改密码，邮箱
	public static final String set_password_info = url + "openapi/set_password_info.json";
	// 修改天气，瓶子等动态提醒
	public static final String set_weather_default = url + "openapi/set_weather_default.json";
	// 设置黑名单
	public static final String set_blacklist = url + "openapi/set_blacklist.json";
	// 解除绑定
	public static final String open_unbind = url + "openapi/open_unbind.json";
	// 意见反馈
	public static final String submit_form = url + "openapi/submit_form.json";
	// 设置重要
	public static final String set_friendgroup = url + "openapi/set_friendgroup.json";
	// 搜索学校
	public static final String search_school = url + "openapi/search_school.json";
	// 教育信息
	public static final String set_edu_info = url + "openapi/set_edu_info.json";
	// 删除教育信息
	public static final String delete_school_info = url + "openapi/delete_school_info.json";
	// 删除公司信息
	public static final String delete_company_info = url + "openapi/delete_company_info.json";
	// 联系方式
	public static final String set_contact_info = url + "openapi/set_contact_info.json";
	// 交友目的
	public static final String trick_profile = url + "openapi/trick_profile.json";
	// 更多信息
	public static final String get_more_info = url + "openapi/get_more_info.json";
	// 查询绑定
	public static final String check_bind = url + "openapi/check_bind.json";
	// 注册
	public static final String bind_register = url + "openapi/bind_register.json";
	// 登陆
	public static final String bind_login = url + "openapi/bind_login.json";
	// 虚拟形象
	public static final String get_pasters_list = url + "openapi/get_pasters_list.json";
	// 支付
	public static final String pasterdir_pay = url + "openapi/pasterdir_pay.json";
	// 选择好友
	public static final String get_selectusers = url + "openapi/get_selectusers.json";
	// 选择非好友
	public static final String get_usematch_priv = url + "openapi/get_usematch_priv.json";
	// 我们都配
	public static final String we_match = url + "openapi/we_match.json";
	// 搜索地址
	public static final String get_geo_offset = url + "openapi/get_geo_offset.json";
	// 设置头像和昵称
	public static final String set_avatar_nickname = url + "openapi/set_avatar_nickname.json";
	// 上传头像
	public static final String set_avatar = url + "openapi/set_avatar.json";
	// 默认头像
	public static final String set_default_avatar = url + "openapi/set_default_avatar.json";
	// 添加学校
	public static final String add_school_info = url + "openapi/add_school_info.json";
	// 添加工作
	public static final String add_company_info = url + "openapi/add_company_info.json";
	// 获取公司列表
	public static final String get_careers_list = url + "openapi/get_careers_list.json";
	// 基本资料
	public static final String get_basic_info = url + "openapi/get_basic_info.json";
	// 现在的位置
	public static final String loginuser_geocode = url + "openapi/loginuser_geocode.json";
	// 个人主页
	public static final String get_user_profile = url + "openapi/get_user_profileinfo.json";
	// 捞个瓶子
	public static final String gain_bt = url + "openapi/gain_bt.json";
	// 瓶子体力级别
	public static final String get_user_btlevel = url + "openapi/get_user_btlevel.json";
	// 瓶子体力升级
	public static final String btlevel_upgrade = url + "openapi/btlevel_upgrade.json";
	// 侍产图册
	public static final String get_photo_timeline = url + "openapi/get_photo_timeline.json";
	// 侍产图册
	public static final String get_photo_header = url + "openapi/get_photo_header.json";
	// 图片相册
	public static final String get_myalbums_list = url + "openapi/get_myalbums_list.json";
	// 亲友团列表
	public static final String get_friends_list = url + "openapi/get_friends_list.json";
	// 检查可见
	public static final String check_ouser_visible = url + "openapi/check_ouser_visible.json";
	// 已接受信息列表
	public static final String get_mymessageslist = url + "openapi/get_mymessageslist.json";
	// 删除密语消息
	public static final String delete_pms = url + "openapi/delete_pms.json";
	// 密语会话
	public static final String get_mymessage_sessionslist = url + "openapi/get_mymessage_sessionslist.json";
	// 聊天消息
	public static final String get_pokeslist = url + "openapi/get_pokeslist.json";
	// 聊天
	public static final String poke_op = url + "openapi/poke_op.json";
	// 通知列表
	public static final String get_mynoticeslist = url + "openapi/get_mynoticeslist.json";
	// 举报
	public static final String report_op = url + "openapi/report_op.json";
	// 收藏
	public static final String favor_op = url + "openapi/favor_op.json";
	// 瓶子标签
	public static final String get_bttags = url + "openapi/get_bttags.json";
	// 分组
	public static final String get_groups_info = url + "openapi/get_groups_info.json";
	// 建立分组
	public static final String set_groupname = url + "openapi/set_groupname.json";
	// 足迹
	public static final String get_footprints_list = url + "openapi/get_footprints_list.json";
	// 已发草稿
	public static final String get_my_feedslist = url + "openapi/get_my_feedslist.json";
	// 所有的feeds
	public static final String get_user_feedslist = url + "openapi/get_user_feedslist.json";
	// 设置图册封面图更改
	public static final String set_phototimeline_cover = url + "openapi/set_phototimeline_cover.json";
	// 显隐背景用户标签
	public static final String set_btpic_paint = url + "openapi/set_btpic_paint.json";
	// 显现个人标签
	public static final String set_btpic_personal = url + "openapi/set_btpic_personal.json";
	// 相册相簿
	public static final String get_albums_list = url + "openapi/get_albums_list.json";
	// 相册照片
	public static final String get_albumpics_list = url + "openapi/get_albumpics_list.json";
	// 删除相册
	public static final String delete_album = url + "openapi/delete_album.json";
	// 修改照片分类
	public static final String photoclass_modify = url + "openapi/photoclass_modify.json";
	// 转封面
	public static final String set_photo_public = url + "openapi/set_photo_public.json";
	// 喜欢、查看喜欢
	public static final String like_photo = url + "openapi/like_photo.json";
	// 显隐背景
	public static final String set_photo_paint = url + "openapi/set_photo_paint.json";
	// 我的留言
	public static final String get_bt_timeline = url + "openapi/get_bt_timeline.json";
	// 留言列表
	public static final String get_bt_feedslist = url + "openapi/get_bt_feedslist.json";
	// 留言列表码头列表
	public static final String get_bt_feedslocation = url + "openapi/get_bt_feedslocation.json";
	// 瓶子信息
	public static final String get_btinfo = url + "openapi/get_btinfo.json";
	// 删除照片
	public static final String delete_pic = url + "openapi/delete_pic.json";
	// 删除照片评论
	public static final String delete_photocomment = url + "openapi/delete_photocomment.json";
	// 码头
	public static final String get_space_info = url + "openapi/get_space_info.json";
	// 超能力
	public static final String get_user_btfeedslist = url + "openapi/get_user_btfeedslist.json";
	// 喜欢超能力
	public static final String get_bt_likeslist = url + "openapi/get_bt_likeslist.json";
	// 删除超能力
	public static final String delete_bt = url + "openapi/delete_bt.json";
	// 删除超能力评论
	public static final String delete_btcomment = url + "openapi/delete_btcomment.json";
	// 重放
	public static final String open_bt = url + "openapi/open_bt.json";
	// 喜欢超能力
	public static final String likeop_bt = url + "openapi/likeop_bt.json";
	// 隐藏超能力
	public static final String invisible_bt = url + "openapi/invisible_bt.json";
	// 丢回海里
	public static final String discard_bt = url + "openapi/discard_bt.json";
	// 推荐照片
	public static final String recommend_photo = url + "openapi/recommend_photo.json";
	// 转发侍产
	public static final String forward_photo_bottle = url + "openapi/forward_photo_bottle.json";
	// 接受好友申请
	public static final String accept_friend = url + "openapi/accept_friend.json";
	// 拒绝申请
	public static final String reject_friend = url + "openapi/reject_friend.json";
	// 印象拒绝
	public static final String reject_infoex = url + "openapi/reject_infoex.json";
	// 印象接受
	public static final String accept_infoex = url + "openapi/accept_infoex.json";
	// 展示不展示印象
	public static final String visible_infoex = url + "openapi/visible_infoex.json";
	/**
	 * Paired with visible_infoex above; the single note before that line covers both, so showing
	 * and hiding impressions go to two separate paths. It is also separate from invisible_bt and
	 * invisible_picex, which hide other kinds of items.
	 */
	public static final String invisible_infoex = url + "openapi/invisible_infoex.json";
	// 取消好友
	public static final String cancel_friend = url + "openapi/cancel_friend.json";
	// 查询好友申请
	public static final String check_friendapply = url + "openapi/check_friendapply.json";
	// 接受图片交换
	public static final String set_expic_paint = url + "openapi/set_expic_paint.json";
	// 喜欢超能力图片
	public static final String likeop_picex = url + "openapi/likeop_picex.json";
	// 显现交换个人
	public static final String set_expic_personal = url + "openapi/set_expic_personal.json";
	// 拒绝图片交换申请
	public static final String reject_picex = url + "openapi/reject_picex.json";
	// 显现图片交换
	public static final String visible_picex = url + "openapi/visible_picex.json";
	// 超能力上传列表
	public static final String get_btfs_list = url + "openapi/get_btfs_list.json";
	// 删除图片交换上传照片
	public static final String delete_expicupload = url + "openapi/delete_expicupload.json";
	// 添加图片足迹
	public static final String add_photo_footprint = url + "openapi/add_photo_footprint.json";
	// 满天星
	public static final String get_pic_info = url + "openapi/get_pic_info.json";
	// 隐藏图片交换
	public static final String invisible_picex = url + "openapi/invisible_picex.json";
	// 获取地图
	public static final String map_static_url = "http://maps.google.com/maps/api/staticmap";
	// 领取任务
	public static final String set_task_close = url + "openapi/set_task_close.json";
	// 任务列表
	public static final String get_tasks_list = url + "openapi/get_tasks_list.json";
	// 推送通知
	public static final String push_notice = url + "openapi/push_notice.json";
	/**
	 * Has no note of its own; the note above it belongs to push_notice, and the one below belongs
	 * to delete_location.
	 */
	public static final String get_maybeknows_list = url + "openapi/get_maybeknows_list.json";
	// 删除地址
	public static final String delete_location = url + "openapi/delete_location.json";
	// 图片交换
	public static final String get_has_exs = url + "openapi/get_has_exs.json";
	// 瓶中物交换请求列表
	public static final String get_picex = url + "openapi/get_picex.json";
	// 物漂图片交换列表(对方我方图片)
	public static final String get_picex_picfeeds = url + "openapi/get_picex_picfeeds.json";
	// 印象交换列表
	public static final String get_ex_timeline = url + "openapi/get_ex_timeline.json";
	// 印象交换请求列表
	public static final String get_infoex = url + "openapi/get_infoex.json";
	// 教育信息
	public static final String get_edu_info = url + "openapi/get_edu_info.json";
	// 工作信息
	public static final String get_work_info = url + "openapi/get_work_info.json";
	// 联系方式
	public static final String get_contact_info = url + "openapi/get_contact_info.json";
	// 日历
	public static final String get_footprints_photo = url + "openapi/get_footprints_photo.json";
}

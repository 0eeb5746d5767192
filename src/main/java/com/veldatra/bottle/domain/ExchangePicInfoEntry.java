/*
 * Describes one shared photo and both parties to it: sender and receiver identities, text, time
 * and place, image addresses, client permission flags, tuya data and a location object reference.
 * The class has only the implicit default constructor and a getter and setter per field. Every
 * field therefore starts at null, 0 or 0.0f until a setter fills it.
 */
package com.veldatra.bottle.domain;

/**
 * 自己或者好友的国享相片的详细内容结构：
	suid：国享相片发送方的UID
	snickname：国享相片发送方的昵称
	savatar：国享相片发送方的头像URL
	ruid：接收方的用户UID
	rnickname：接收方的昵称
	ravatar：接收方的头像URL
	exfeed_send_content:动态内容，如：标题
	exfeed_send_comment：动态评论数量
	exfeed_send_time：动态时间
	exfeed_send_location：获取拍摄位置信息，如：我在这里啊、我在这里、我在这里～
	exfeed_send_lng：拍摄地点的定位位置(经度)
	exfeed_send_lat：拍摄地点的定位位置(纬度)
	exfeed_pic:条目图片的URL地址
	exfeed_pic_big:条目图片比较大图的URL地址
	exfeed_pic_liked：跟图是否可显示相似为1，如果为相同则为0
	exfeed_like_enable:客户端是否可点like
	exfeed_forward_enable：客户端是否可转发
	exfeed_personal_enable：客户端是可进入个人
	exfeed_pic_tuya:可跟图简单地址，如果为空字符串则没有涂鸦跟图不能可以进入涂鸦页面。
	exfeed_pic_allowtuya:条目可否允许在跟图，放国享页读取图片和发送请求
	exfeed_pic_enabletuya:付图显示页如果有付图这个值都是1.
	exfeed_pic_srcpicid:如果为付图，源付图的PICID。目前无用这个可作隐藏或透支或超过多少付图打分。
*/
public class ExchangePicInfoEntry {
	/**
	 * Sender side of the photo: an int id plus nickname and avatar strings. These stay null or 0
	 * until their setters run.
	 */
	private int suid;
	private String snickname;
	private String savatar;
	/**
	 * Receiver side, laid out the same way as the sender fields above. ruid reads 0 when never
	 * set.
	 */
	private int ruid;
	private String rnickname;
	private String ravatar;
	private String exfeed_send_content;
	/**
	 * The comment count is kept as a String rather than a number, so whatever text the producer
	 * sets is passed on unchanged.
	 */
	private String exfeed_send_comment;
	/**
	 * Time is kept as text and is not parsed here, so its format is whatever the producer wrote.
	 */
	private String exfeed_send_time;
	private String exfeed_send_location;
	/**
	 * Coordinates are float, which keeps about seven significant digits. Near a longitude of 116
	 * the step between values is about 0.0000076 degrees, under a metre.
	 */
	private float exfeed_send_lng;
	private float exfeed_send_lat;
	private String exfeed_pic;
	private String exfeed_pic_big;
	/**
	 * The flag fields from here on are plain ints with no range check. Nothing limits them to 0
	 * and 1, and an unset flag reads as 0.
	 */
	private int exfeed_pic_liked;
	private int exfeed_like_enable;
	private int exfeed_forward_enable;
	private int exfeed_personal_enable;
	/**
	 * 如果为付图，源付图的PICID。目前无用这个可作隐藏或透支或超过多少付图打分
	 */
	private int exfeed_pic_srcpicid;
	/**
	 * 付图允许显示/隐藏
	 */
	private int exfeed_pic_enabletuya;
	/**
	   *  * 相片允许/不允许付图
	 */
	private int exfeed_pic_allowtuya;
	/**
	 * Defaults to null, while the class comment uses an empty string for the no-tuya case. A
	 * reader testing for that case may need to handle both.
	 */
	private String exfeed_pic_tuya; 
	/**
	 *     位置对象类型（GEO_OBJTYPE_EXCHANGE=10;user=1;tag:=3;bottle=20）
	 */
	private int location_objtype;
	/**
	 * objtype为user，则填写UID;tag：=３ tagid；bottleobjtype=20；objid=picid
	 */
	private int location_objid;
	/**
	 * 是否可以被删除
	 */
	private int location_delete_enable;
	/**
	 * The accessors from here on read and write the fields one to one, with no conversion or
	 * checks.
	 */
	public int getSuid() {
		return suid;
	}
	public void setSuid(int suid) {
		this.suid = suid;
	}
	public String getSnickname() {
		return snickname;
	}
	public void setSnickname(String snickname) {
		this.snickname = snickname;
	}
	public String getSavatar() {
		return savatar;
	}
	public void setSavatar(String savatar) {
		this.savatar = savatar;
	}
	public int getRuid() {
		return ruid;
	}
	public void setRuid(int ruid) {
		this.ruid = ruid;
	}
	public String getRnickname() {
		return rnickname;
	}
	public void setRnickname(String rnickname) {
		this.rnickname = rnickname;
	}
	public String getRavatar() {
		return ravatar;
	}
	public void setRavatar(String ravatar) {
		this.ravatar = ravatar;
	}
	public String getExfeed_send_content() {
		return exfeed_send_content;
	}
	public void setExfeed_send_content(String exfeed_send_content) {
		this.exfeed_send_content = exfeed_send_content;
	}
	/**
	 * Returns the count as the stored String. Callers that need a number must parse it themselves
	 * and handle text that is not numeric.
	 */
	public String getExfeed_send_comment() {
		return exfeed_send_comment;
	}
	public void setExfeed_send_comment(String exfeed_send_comment) {
		this.exfeed_send_comment = exfeed_send_comment;
	}
	public String getExfeed_send_time() {
		return exfeed_send_time;
	}
	public void setExfeed_send_time(String exfeed_send_time) {
		this.exfeed_send_time = exfeed_send_time;
	}
	public String getExfeed_send_location() {
		return exfeed_send_location;
	}
	public void setExfeed_send_location(String exfeed_send_location) {
		this.exfeed_send_location = exfeed_send_location;
	}
	public float getExfeed_send_lng() {
		return exfeed_send_lng;
	}
	public void setExfeed_send_lng(float exfeed_send_lng) {
		this.exfeed_send_lng = exfeed_send_lng;
	}
	public float getExfeed_send_lat() {
		return exfeed_send_lat;
	}
	public void setExfeed_send_lat(float exfeed_send_lat) {
		this.exfeed_send_lat = exfeed_send_lat;
	}
	public String getExfeed_pic() {
		return exfeed_pic;
	}
	public void setExfeed_pic(String exfeed_pic) {
		this.exfeed_pic = exfeed_pic;
	}
	public String getExfeed_pic_big() {
		return exfeed_pic_big;
	}
	public void setExfeed_pic_big(String exfeed_pic_big) {
		this.exfeed_pic_big = exfeed_pic_big;
	}
	public int getExfeed_pic_liked() {
		return exfeed_pic_liked;
	}
	public void setExfeed_pic_liked(int exfeed_pic_liked) {
		this.exfeed_pic_liked = exfeed_pic_liked;
	}
	public int getExfeed_like_enable() {
		return exfeed_like_enable;
	}
	public void setExfeed_like_enable(int exfeed_like_enable) {
		this.exfeed_like_enable = exfeed_like_enable;
	}
	public int getExfeed_forward_enable() {
		return exfeed_forward_enable;
	}
	public void setExfeed_forward_enable(int exfeed_forward_enable) {
		this.exfeed_forward_enable = exfeed_forward_enable;
	}
	public int getExfeed_personal_enable() {
		return exfeed_personal_enable;
	}
	public void setExfeed_personal_enable(int exfeed_personal_enable) {
		this.exfeed_personal_enable = exfeed_personal_enable;
	}
	public int getExfeed_pic_srcpicid() {
		return exfeed_pic_srcpicid;
	}
	public void setExfeed_pic_srcpicid(int exfeed_pic_srcpicid) {
		this.exfeed_pic_srcpicid = exfeed_pic_srcpicid;
	}
	public int getExfeed_pic_enabletuya() {
		return exfeed_pic_enabletuya;
	}
	public void setExfeed_pic_enabletuya(int exfeed_pic_enabletuya) {
		this.exfeed_pic_enabletuya = exfeed_pic_enabletuya;
	}
	public int getExfeed_pic_allowtuya() {
		return exfeed_pic_allowtuya;
	}
	public void setExfeed_pic_allowtuya(int exfeed_pic_allowtuya) {
		this.exfeed_pic_allowtuya = exfeed_pic_allowtuya;
	}
	public String getExfeed_pic_tuya() {
		return exfeed_pic_tuya;
	}
	public void setExfeed_pic_tuya(String exfeed_pic_tuya) {
		this.exfeed_pic_tuya = exfeed_pic_tuya;
	}
	public int getLocation_objtype() {
		return location_objtype;
	}
	public void setLocation_objtype(int location_objtype) {
		this.location_objtype = location_objtype;
	}
	/**
	 * The meaning of location_objid depends on location_objtype, as the field comments list it, so
	 * the two should be set together.
	 */
	public int getLocation_objid() {
		return location_objid;
	}
	public void setLocation_objid(int location_objid) {
		this.location_objid = location_objid;
	}
	public int getLocation_delete_enable() {
		return location_delete_enable;
	}
	public void setLocation_delete_enable(int location_delete_enable) {
		this.location_delete_enable = location_delete_enable;
	}
	
	 	
}

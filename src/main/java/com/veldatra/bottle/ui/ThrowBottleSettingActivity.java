/*
 * Lets the user set the delivery and privacy options for throwing a bottle of one type, then hands
 * them to ExpandEditActivity. onCreate reads the type id, coordinates and reference from the
 * launching Intent and binds the views. It then asks UICore.eventTask to call execute, which
 * fetches the tag list over HTTP, reads the type entry from BottleTypeTable and builds the choice
 * labels. execute posts a message whose handler fills the tag list and applies the type's
 * defaults. Each setting keeps its current numeric code as the Tag of its TextView: menu dialogs
 * rewrite it, and confirm copies every code into a Bundle.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.domain.BottleTagEntry;
import com.veldatra.bottle.domain.BottleTagInfo;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ImageLoader;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ThrowBottleSettingActivity extends BasicActivity implements BasicUIEvent,View.OnClickListener,Handler.Callback{
	/**
	 * 选择某位用户后返回码
	 */
	public static final int activity_for_result_choose_friend = 2;
	/**
	 * 选择标签后返回码
	 */
	public static final int activity_for_result_bottle_tag = 3;
	/**
	 * Used both as the event id passed to UICore.eventTask and as the Handler message code, so
	 * execute and handleMessage match on the same value.
	 */
	private final int init_bottle_info = 1;
	int count = 0;
	private ImageView backView;
	private ImageButton confirmView;
	private ImageView bottleImageView;
	private TextView descriptionView;
	private TextView tipsView;
	private LinearLayout samecityLayout;
	private TextView samecityView;
	private LinearLayout sameareaLayout;
	private TextView sameareaView;
	private LinearLayout ageLayout;
	private TextView ageView;
	private LinearLayout genderLayout;
	private TextView genderView;
	private LinearLayout pickLayout;
	private TextView pickView;
	private LinearLayout forwardLayout;
	private TextView forwardView;
	private LinearLayout feedLayout;
	private TextView feedView;
	private LinearLayout commentLayout;
	private TextView commentView;
	
	/**
	 * Set up in onCreate and used only in updateUI to show the bottle type's icon.
	 */
	private ImageLoader btConfigLoader;
	private ListView tagListView;
	private BottleTagAdapter adapter;
	private ImageButton wrapView;
	private EditText tagView;
	/**
	 * Filled in initBottleType. In every array the last label stands for code 0 and each earlier
	 * label at index i stands for code i+1, so the order of entries fixes the codes sent on
	 * confirm.
	 */
	private String[] choicesAge,choicesGenger,choicesPick,choicesForward,choicesReply,choiceSamecity,choicesSamearea,choicesFeed,choicesAddress;
    /**
     * 用户定位坐标
     */
	private double bt_geo_lng,bt_geo_lat;
	/**
	 * Passed through unchanged as bt_geo_reference; null when the Intent has no such extra.
	 */
	private String reference;
	/**
	 * Defaults to 0 when the Intent lacks the extra; used for the tag request, the local type
	 * lookup and the outgoing Bundle.
	 */
	private int bttype_id;
	/**
	 * Null until initBottleType loads it; updateUI, initSetting, getSettingParams and the gender
	 * branch of changeSettingImageView all dereference it, so they rely on the load having
	 * finished.
	 */
	private BottleTypeEntry entry;
	/**
	 * Shared by the adapter, the list click listener and updateUI; it stays null when the tag
	 * request fails or returns null.
	 */
	private List<BottleTagEntry> tagEntrys;
    private ImageView samecityImage,sameareaImage,genderImage,ageImage,pickImage,forwarImage,feedImage,commentImage,showAddressImage;
    private LinearLayout showaddressLayout;
    private TextView showaddressView;
    /**
     * Created in onCreate with this activity as callback, so its messages are handled on the
     * thread that ran onCreate.
     */
    private Handler handler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before eventTask is started, because execute posts to it once loading ends.
		handler = new Handler(this);
		setContentView(R.layout.throw_bottle_setting);
		btConfigLoader = new ImageLoader(this,"mobibottle/bottleconfig");
		// Reads the Intent extras before any loading, since getTagsList and the table lookup use
		// bttype_id.
		initBottleLocation();
		initWidget();
		
		// Started last, after every view is bound, because the handler that runs after loading
		// writes into those views.
		UICore.eventTask(this, this, init_bottle_info, "", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to Umeng analytics; paired with the onPause call below so sessions
		// are counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	/**
	 * 初始化组件
	 */
	private void initWidget(){
		
		tagListView = (ListView)findViewById(R.id.throw_setting_tips_list);
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes tagEntrys directly, the same list and order the adapter draws,
				// so the clicked row and the chosen entry match.
				BottleTagEntry tag = tagEntrys.get(position);
				if(tag!=null){
					tagView.setText(tag.getContent());
					// The tag id is kept as the view's Tag; getSettingParams sends it as bt_tagid
					// while the visible text goes as bt_tag.
					tagView.setTag(tag.getTagid());
				}
			}
		});
		tagView = (EditText)findViewById(R.id.throw_setting_tag_edit);

		wrapView = (ImageButton)findViewById(R.id.throw_setting_wrap);
		wrapView.setOnClickListener(this);
		
		backView = (ImageView)findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		
		bottleImageView = (ImageView)findViewById(R.id.throw_setting_bottle_image);
		
		confirmView = (ImageButton)findViewById(R.id.topbar_confirm);
		confirmView.setOnClickListener(this);
		
		descriptionView = (TextView)findViewById(R.id.throw_setting_bottle_desctiption);
		tipsView = (TextView)findViewById(R.id.throw_setting_bottle_tips);

		samecityLayout = (LinearLayout)findViewById(R.id.throw_setting_samecity_layout);
		samecityLayout.setOnClickListener(this);
		samecityView = (TextView)findViewById(R.id.throw_setting_samecity_require);
		
		sameareaLayout = (LinearLayout)findViewById(R.id.throw_setting_samearea_layout);
		sameareaLayout.setOnClickListener(this);
		sameareaView = (TextView)findViewById(R.id.throw_setting_samearea_require);
		
		genderLayout = (LinearLayout)findViewById(R.id.throw_setting_gender_layout);
		genderLayout.setOnClickListener(this);
		genderView = (TextView)findViewById(R.id.throw_setting_gender_require);
		
		ageLayout = (LinearLayout)findViewById(R.id.throw_setting_age_layout);
		ageLayout.setOnClickListener(this);
		ageView = (TextView)findViewById(R.id.throw_setting_age_require);
		
		pickLayout = (LinearLayout)findViewById(R.id.throw_setting_pick_layout);
		pickLayout.setOnClickListener(this);
		pickView = (TextView)findViewById(R.id.throw_setting_pick_enable);
		
		forwardLayout = (LinearLayout)findViewById(R.id.throw_setting_spread_layout);
		forwardLayout.setOnClickListener(this);
		forwardView = (TextView)findViewById(R.id.throw_setting_spread_enable);
		
		feedLayout = (LinearLayout)findViewById(R.id.throw_setting_feed_layout);
		feedLayout.setOnClickListener(this);
		feedView = (TextView)findViewById(R.id.throw_setting_feed);
		
		commentLayout = (LinearLayout)findViewById(R.id.throw_setting_comment_layout);
		commentLayout.setOnClickListener(this);
		commentView = (TextView)findViewById(R.id.throw_setting_comment);
		
		samecityImage = (ImageView)findViewById(R.id.samecity_image);
		sameareaImage = (ImageView)findViewById(R.id.samearea_image);
		genderImage = (ImageView)findViewById(R.id.samesex_image);
		ageImage = (ImageView)findViewById(R.id.sameage_image);
		pickImage = (ImageView)findViewById(R.id.allowpick_image);
		forwarImage = (ImageView)findViewById(R.id.allowspread_image);
		feedImage = (ImageView)findViewById(R.id.allowfeed_image);
		commentImage = (ImageView)findViewById(R.id.allowreplay_image);
		
		showaddressLayout = (LinearLayout)findViewById(R.id.throw_setting_showaddress_layout);
		showaddressLayout.setOnClickListener(this);
		showaddressView = (TextView)findViewById(R.id.throw_setting_showaddress_require);
		showAddressImage = (ImageView)findViewById(R.id.showaddress_image);
		// The show-address row is not set from the type entry in initSetting, so it starts here at
		// code 0 with the gray icon, matching its last menu label.
		showAddressImage.setBackgroundResource(R.drawable.set_samecity_gray);
		showaddressView.setTag(0);
	}
	
	
	private void initBottleLocation(){
		Intent intent = getIntent();
		// Each missing extra falls back to 0, or null for reference, instead of failing.
		bttype_id = intent.getIntExtra("bttype_id", 0);
		bt_geo_lng = intent.getDoubleExtra("bt_geo_lng", 0);
		bt_geo_lat = intent.getDoubleExtra("bt_geo_lat", 0);
		reference = intent.getStringExtra("reference");
	}

	
	

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in initWidget; a click from any
		// other view does nothing.
		if(v == wrapView){
			//展开、收起
			if(tagListView.isShown()){
				tagListView.setVisibility(View.GONE);
				wrapView.setBackgroundResource(R.drawable.unwrap);
			}else{
				tagListView.setVisibility(View.VISIBLE);
				wrapView.setBackgroundResource(R.drawable.wrap);
			}
		}else if(v == backView){
			finish();
		}else if(v==confirmView){
			Intent intent = new Intent(this, ExpandEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from_type", "send_bt");
			//填充传入参数
			getSettingParams(bundle);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == samecityLayout){
			// Each setting row opens a menu built from its choice array; the picked label and code
			// land on the row's TextView.
			doSettingAction(samecityView, choiceSamecity,getString(R.string.throw_bottle_setting_samecity_require));
		}else if(v == sameareaLayout){
			doSettingAction(sameareaView, choicesSamearea,getString(R.string.throw_bottle_setting_samearea_require));
		}else if(v == genderLayout){
			doSettingAction(genderView, choicesGenger,getString(R.string.throw_bottle_setting_gender_norequire));
		}else if(v == ageLayout){
			doSettingAction(ageView, choicesAge,getString(R.string.throw_bottle_setting_age_require));
		}else if(v == pickLayout){
			doSettingAction(pickView, choicesPick,getString(R.string.throw_bottle_setting_pickenable));
		}else if(v == forwardLayout){
			doSettingAction(forwardView, choicesForward,getString(R.string.throw_bottle_setting_forwardenable));
		}else if(v == feedLayout){
			doSettingAction(feedView, choicesFeed,getString(R.string.throw_bottle_setting_feed));
		}else if(v == commentLayout){
			doSettingAction(commentView, choicesReply,getString(R.string.throw_bottle_setting_comment));
		}else if(v == showaddressLayout){
			doSettingAction(showaddressView, choicesAddress,getString(R.string.throw_bottle_setting_showaddress_require));
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		// Only init_bottle_info is handled; any other event code is ignored.
		switch (mes) {
		case init_bottle_info:
			//加载数据后通知主线程填充UI界面
			initBottleType();
			// Sent only after initBottleType returns, so handleMessage sees the loaded entry, tags
			// and choice arrays.
			handler.sendEmptyMessage(init_bottle_info);
			break;

		default:
			break;
		}
	}

	/**
	 * 加载某漂流瓶的数据信息及各设置项选项
	 */
	private void initBottleType(){
		//加载标签列表
		getTagsList();
		// The type entry comes from the local table by id, after the network tag request has
		// finished or failed.
		BottleTypeTable btTable = new BottleTypeTable();
		entry = btTable.getBottleType(bttype_id);
		
		// Seven age labels: the first six map to codes 1 to 6 and the seventh, no requirement, to
		// 0.
		choicesAge=new String[7];
		choicesAge[0] = getString(R.string.throw_bottle_setting_age_lower16);
		choicesAge[1] = getString(R.string.throw_bottle_setting_age_between16_22);
		choicesAge[2] = getString(R.string.throw_bottle_setting_age_between23_30);
		choicesAge[3] = getString(R.string .throw_bottle_setting_age_between31_40);
		choicesAge[4] = getString(R.string .throw_bottle_setting_age_than41);
		choicesAge[5] = getString(R.string .throw_bottle_setting_age_same);
		choicesAge[6] = getString(R.string .throw_bottle_setting_age_norequire);

		// Three gender labels: same gives code 1, different gives 2, no requirement gives 0.
		choicesGenger = new String[3];
		choicesGenger[0] = getString(R.string.throw_bottle_setting_gerder_same);
		choicesGenger[1] = getString(R.string.throw_bottle_setting_gerder_different);
		choicesGenger[2] = getString(R.string.throw_bottle_setting_gender_norequire);
		
		// The two-item arrays below follow the same rule, so in each the first label gives code 1
		// and the second gives 0.
		choiceSamecity = new String[2];
		choiceSamecity[0] =getString(R.string.throw_bottle_setting_samecity_same);
		choiceSamecity[1] = getString(R.string.throw_bottle_setting_samecity_norequire);
		
		choicesSamearea = new String[2];
		choicesSamearea[0] = getString(R.string.throw_bottle_setting_samearea_same);
		choicesSamearea[1] = getString(R.string.throw_bottle_setting_samearea_norequire);
		
		choicesPick = new String[2];
		choicesPick[0] = getString(R.string.throw_bottle_setting_pick_enable);
		choicesPick[1] = getString(R.string.throw_bottle_setting_pick_disable);
		
		choicesForward = new String[2];
		choicesForward[0] = getString(R.string.throw_bottle_setting_forward_enable);
		choicesForward[1] = getString(R.string.throw_bottle_setting_forward_disable);
		
		choicesFeed = new String[2];
		choicesFeed[0] = getString(R.string.throw_bottle_setting_feed_public);
		choicesFeed[1] = getString(R.string.throw_bottle_setting_feed_private);
		
		choicesReply = new String[2];
		choicesReply[0] =  getString(R.string.throw_bottle_setting_comment_public);
		choicesReply[1] = getString(R.string.throw_bottle_setting_comment_private);
		
		choicesAddress = new String[2];
		choicesAddress[0] =  getString(R.string.throw_bottle_setting_showaddress_show);
		choicesAddress[1] = getString(R.string.throw_bottle_setting_showaddress_no);
	}
	
	private void getTagsList(){
		String url = "https://203.0.113.1/openapi/get_bttags.json";
		// Sends the logged-in user's id and token from AppContext along with the bottle type id.
		HashMap<String, String> paramsMap=new HashMap<String, String>();
		paramsMap.put("login_uid",String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token",AppContext.getInstance().getLogin_token());
		paramsMap.put("bttypeid", String.valueOf(bttype_id));
		try {
			// Blocks until the POST returns; a null result leaves tagEntrys as it was.
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result!=null) {
				Gson gson = new Gson();
				BottleTagInfo info = gson.fromJson(result, BottleTagInfo.class);
				// Gson maps the JSON body to BottleTagInfo and its tag list becomes the shared
				// list.
				tagEntrys = info.getBttags_list();
			}
		} catch (Exception e) {
			// Any failure, including bad JSON, is printed and swallowed, so the screen still loads
			// without tags.
			e.printStackTrace();
		}
	}


	/**
	 * Reads the outer tagEntrys on every call instead of keeping a copy, so it shows whatever the
	 * field holds when the list is drawn.
	 */
	public class BottleTagAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as empty so the ListView draws no rows.
			return (tagEntrys==null) ? 0 : tagEntrys.size();
		}

		@Override
		public Object getItem(int position) {
			return (tagEntrys==null) ? null : tagEntrys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the click listener uses position, not this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// A recycled convertView is reused and only a fresh row is inflated; the text is
				// reset below either way.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.simple_listitem, null);
			}
			TextView nameView = (TextView)convertView.findViewById(R.id.simple_listitem_name);
			BottleTagEntry entry = tagEntrys.get(position);
			if(entry!=null){
				nameView.setText(entry.getContent());
			}
			return convertView;
		}
		
	}
	
	private void updateUI(){
		// The tag list is shown and filled only when at least one tag came back; otherwise its
		// visibility is left as the layout sets it.
		if (tagEntrys!=null && !tagEntrys.isEmpty()) {
			tagListView.setVisibility(View.VISIBLE);
			adapter = new BottleTagAdapter();
			tagListView.setAdapter(adapter);
			Utility.setListViewHeightBasedOnChildren(tagListView);
			// Every tag flagged is_default 1 writes the field in turn, so with several defaults
			// the last one in the list wins.
			for(BottleTagEntry tag : tagEntrys){
				if(tag.getIs_default()==1){
					tagView.setText(tag.getContent());
					tagView.setTag(tag.getTagid());
				}
			}
		}
		// The tips label is wrapped in a red font tag and prefixed to the type's own tips before
		// Html.fromHtml renders both.
		String tips = "<font color=red>"+getString(R.string.throw_bottle_setting_tips)+"</font>";
		// The type name appears in a blue font followed by a colon, then the plain description.
		descriptionView.setText(Html.fromHtml("<font color=#419AD9>"+entry.getBttype_name()+":</font>"+entry.getBttype_desc()));
		tipsView.setText(Html.fromHtml(tips+entry.getBttype_tips()));
		btConfigLoader.DisplayImage(entry.getBttype_sjwicon(), bottleImageView, R.drawable.bottle_type_1);
		// For each optional row, a show flag of exactly 1 makes it visible and any other value
		// hides it; hidden rows are later sent as -1.
		if(entry.getBttype_pick_show() == 1){
			//是否允许捞起
			pickLayout.setVisibility(View.VISIBLE);
		}else{
			pickLayout.setVisibility(View.GONE);
		}
		if(entry.getBttype_spread_show() == 1){
			//是否允许转发
			forwardLayout.setVisibility(View.VISIBLE);
		}else{
			forwardLayout.setVisibility(View.GONE);
		}
		if(entry.getBttype_samecity_show() == 1){
			samecityLayout.setVisibility(View.VISIBLE);
		}else{
			samecityLayout.setVisibility(View.GONE);
		}
		if(entry.getBttype_samearea_show() == 1){
			sameareaLayout.setVisibility(View.VISIBLE);
		}else{
			sameareaLayout.setVisibility(View.GONE);
		}
		if(entry.getBttype_needage_show()==1){
			ageLayout.setVisibility(View.VISIBLE);
		}else{
			ageLayout.setVisibility(View.GONE);
		}
		if(entry.getBttype_needsex_show() == 1){
			genderLayout.setVisibility(View.VISIBLE);
		}else{
			genderLayout.setVisibility(View.GONE);
		}
		if(entry.getBttype_otheruserfeed_show() == 1){
			feedLayout.setVisibility(View.VISIBLE);
		}else{
			feedLayout.setVisibility(View.GONE);
		}
		if(entry.getBttype_otheruserreply_show() == 1){
			commentLayout.setVisibility(View.VISIBLE);
		}else{
			commentLayout.setVisibility(View.GONE);
		}
	}
	
	private void doSettingAction(final TextView iView,final String[] actions,String title){
        // Wraps the activity in the light theme so the menu dialog is styled with it.
        Context context = new ContextThemeWrapper(ThrowBottleSettingActivity.this, android.R.style.Theme_Light);  
        MenuDialog.Builder builder = new MenuDialog.Builder(context);  
        MenuDialog dialog = builder.setTitle(title).setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
            	int value;
        		// The last item always becomes code 0. With the seven age labels, picking index 2
        		// gives code 3 and picking index 6 gives 0; with a two-item array, index 0 gives 1
        		// and index 1 gives 0.
        		if(which==actions.length-1){
        			//最后一项为不设置
        			value = 0;
        		}else{
        			value = which+1;
        		}
                // Text and Tag are set before the icon update, because changeSettingImageView
                // reads the new Tag to pick the gray or colored image.
                iView.setText(actions[which]);
                iView.setTag(value);
                changeSettingImageView(iView);
            }
        }).create();
        // Touching outside closes the dialog without changing the row's text or code.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();  
	}
	
	/**
	 * 封装各种配置设置项为 Bundle体，以便通过Intent传值
	 */
	private void getSettingParams(Bundle bundle){  
		int value;
		// Each option follows one pattern: a hidden row sends -1, and a visible row sends its Tag
		// code. If a visible row had no Tag, its key would be left out; initSetting sets Tags for
		// all eight of these rows.
		if(entry.getBttype_pick_show() == 1){
			if(pickView.getTag() !=null){
				value = Integer.parseInt(pickView.getTag().toString());
				bundle.putInt("bt_allowpick", value);
			}
			
		}else{
			bundle.putInt("bt_allowpick", -1);
		}
		
		if(entry.getBttype_spread_show() == 1){
			if(forwardView.getTag() != null){
				value = Integer.parseInt(forwardView.getTag().toString());
				bundle.putInt("bt_allowspread", value);
			}
		}else{
			bundle.putInt("bt_allowspread", -1);
		}
			
		if(entry.getBttype_samecity_show() == 1){
			if(samecityView.getTag() !=null){
				value = Integer.parseInt(samecityView.getTag().toString());
				bundle.putInt("bt_samecity", value);
			}
		}else{
			bundle.putInt("bt_samecity", -1);
		}
		
		if(entry.getBttype_samearea_show() == 1){
			if(sameareaView.getTag()!=null){
				value = Integer.parseInt(sameareaView.getTag().toString());
				bundle.putInt("bt_samearea", value);
			}
		}else{
			bundle.putInt("bt_samearea", -1);
		}
		
		if(entry.getBttype_needage_show() == 1){
			if(ageView.getTag()!=null){
				value = Integer.parseInt(ageView.getTag().toString());
				bundle.putInt("bt_age", value);
			}
		}else{
			bundle.putInt("bt_age", -1);
		}
		
		if(entry.getBttype_needsex_show() == 1){
			if(genderView.getTag()!=null){
				value = Integer.parseInt(genderView.getTag().toString());
				bundle.putInt("bt_sex", value);
			}
		}else{
			bundle.putInt("bt_sex", -1);
		}
		
		if(entry.getBttype_otheruserfeed_show() == 1){
			if(feedView.getTag()!=null){
				value = Integer.parseInt(feedView.getTag().toString());
				bundle.putInt("bt_showfeed", value);
			}
		}else{
			bundle.putInt("bt_showfeed", -1);
		}
		
		if(entry.getBttype_otheruserreply_show() == 1){
			if(commentView.getTag()!=null){
				value = Integer.parseInt(commentView.getTag().toString());
				bundle.putInt("bt_showreply", value);
			}
		}else{
			bundle.putInt("bt_showreply", -1);
		}
		
		// bt_tagid is added only after a tag was chosen from the list or set as default; otherwise
		// the key is absent.
		if(tagView.getTag() != null){
			bundle.putString("bt_tagid", tagView.getTag().toString());
		}
		bundle.putString("bt_geo_reference", reference);
		// Sent as a String, unlike the integer codes above, and falls back to "0" when the row has
		// no Tag.
		String showaddress = "0";
		if(showaddressView.getTag() != null){
			showaddress = showaddressView.getTag().toString();
		}
		// The field's current text is sent as typed, whether it came from a tag or was entered by
		// hand.
		bundle.putString("bt_tag", tagView.getText().toString());
		bundle.putString("bt_showaddress", showaddress);
		bundle.putDouble("bt_geo_lat", bt_geo_lat);
		bundle.putDouble("bt_geo_lng", bt_geo_lng);
		bundle.putInt("bttype_id", bttype_id);
	}
	
	private void initSetting(){
		// Turns each stored code into a label index: code 0 picks the last label and code v picks
		// index v-1. For example needage 3 gives index 2, the third age label, and needage 0 gives
		// index 6. Codes from 0 to the array length stay in range.
		ageView.setText(choicesAge[entry.getBttype_needage()==0?choicesAge.length-1:entry.getBttype_needage()-1]);
		// The Tag keeps the raw code from the entry, so confirming without opening a menu sends
		// the type's defaults.
		ageView.setTag(entry.getBttype_needage());
		genderView.setText(choicesGenger[entry.getBttype_needsex()==0?choicesGenger.length-1:entry.getBttype_needsex()-1]);
		genderView.setTag(entry.getBttype_needsex());
		commentView.setText(choicesReply[entry.getBttype_otheruserreply()==0?choicesReply.length-1 : entry.getBttype_otheruserreply()-1]);
		commentView.setTag(entry.getBttype_otheruserreply());
		feedView.setText(choicesFeed[entry.getBttype_otheruserfeed()==0? choicesFeed.length-1 :entry.getBttype_otheruserfeed()-1 ]);
		feedView.setTag(entry.getBttype_otheruserfeed());
		forwardView.setText(choicesForward[entry.getBttype_allow_spread()==0? choicesForward.length-1 : entry.getBttype_allow_spread()-1]);
		forwardView.setTag(entry.getBttype_allow_spread());
		pickView.setText(choicesPick[entry.getBttype_allow_pick()== 0? choicesPick.length-1 : entry.getBttype_allow_pick()-1]);
		pickView.setTag(entry.getBttype_allow_pick());
		sameareaView.setText(choicesSamearea[entry.getBttype_samearea()==0? choicesSamearea.length-1 : entry.getBttype_samearea()-1]);
		sameareaView.setTag(entry.getBttype_samearea());
		samecityView.setText(choiceSamecity[entry.getBttype_samecity()==0 ? choiceSamecity.length-1 : entry.getBttype_samecity()-1 ]);
		samecityView.setTag(entry.getBttype_samecity());
		// Each icon is gray when its code is 0 and colored otherwise, the same rule
		// changeSettingImageView applies after a menu pick.
		if(entry.getBttype_needage() == 0){
			ageImage.setBackgroundResource(R.drawable.set_sameage_gray);
		}else{
			ageImage.setBackgroundResource(R.drawable.set_sameage);
		}
		if(entry.getBttype_needsex() == 0){
			genderImage.setBackgroundResource(R.drawable.set_samesex_gray);
		}else{
			genderImage.setBackgroundResource(R.drawable.set_samesex);
		}
		if(entry.getBttype_otheruserreply() == 0){
			commentImage.setBackgroundResource(R.drawable.set_allowreply_gray);
		}else{
			commentImage.setBackgroundResource(R.drawable.set_allowreply);
		}
		if(entry.getBttype_otheruserfeed() == 0){
			feedImage.setBackgroundResource(R.drawable.set_allowfeed_gray);
		}else{
			feedImage.setBackgroundResource(R.drawable.set_allowfeed);
		}
		if(entry.getBttype_allow_spread() == 0){
			forwarImage.setBackgroundResource(R.drawable.set_allowspread_gray);
		}else{
			forwarImage.setBackgroundResource(R.drawable.set_allowspread);
		}
		if(entry.getBttype_allow_pick() == 0){
			pickImage.setBackgroundResource(R.drawable.set_allowpick_gray);
		}else{
			pickImage.setBackgroundResource(R.drawable.set_allowpick);
		}
		if(entry.getBttype_samearea() == 0){
			sameareaImage.setBackgroundResource(R.drawable.set_samearea_gray);
		}else{
			sameareaImage.setBackgroundResource(R.drawable.set_samearea);
		}
		if(entry.getBttype_samecity() == 0){
			samecityImage.setBackgroundResource(R.drawable.set_samecity_gray);
		}else{
			samecityImage.setBackgroundResource(R.drawable.set_samecity);
		}
	}


	/**
	 * Finds the row by the TextView's identity and chooses its icon from the Tag code: 0 gives the
	 * gray image and anything else the colored one. A null Tag leaves the icon unchanged.
	 */
	private void changeSettingImageView(TextView view){
		if(view == ageView){
			if(ageView.getTag()!=null){
				int value = Integer.parseInt(ageView.getTag().toString());
				if(value == 0){
					ageImage.setBackgroundResource(R.drawable.set_sameage_gray);
				}else{
					ageImage.setBackgroundResource(R.drawable.set_sameage);
				}
			}
		}else if(view == genderView){
			// Only the gender branch also checks the type's show flag; when needsex_show is not 1
			// its icon is not updated.
			if(entry.getBttype_needsex_show() == 1){
				if(genderView.getTag()!=null){
					int value = Integer.parseInt(genderView.getTag().toString());
					if(value == 0){
						genderImage.setBackgroundResource(R.drawable.set_samesex_gray);
					}else{
						genderImage.setBackgroundResource(R.drawable.set_samesex);
					}
				}
			}
		}else if(view == commentView){
			if(commentView.getTag()!=null){
				int value = Integer.parseInt(commentView.getTag().toString());
				if(value == 0){
					commentImage.setBackgroundResource(R.drawable.set_allowreply_gray);
				}else{
					commentImage.setBackgroundResource(R.drawable.set_allowreply);
				}
			}
		}else if(view == feedView){
			if(feedView.getTag()!=null){
				int value = Integer.parseInt(feedView.getTag().toString());
				if(value == 0){
					feedImage.setBackgroundResource(R.drawable.set_allowfeed_gray);
				}else{
					feedImage.setBackgroundResource(R.drawable.set_allowfeed);
				}
			}
		}else if(view == forwardView){
			if(forwardView.getTag()!=null){
				int value = Integer.parseInt(forwardView.getTag().toString());
				if(value == 0){
					forwarImage.setBackgroundResource(R.drawable.set_allowspread_gray);
				}else{
					forwarImage.setBackgroundResource(R.drawable.set_allowspread);
				}
			}
		}else if(view == pickView){
			if(pickView.getTag()!=null){
				int value = Integer.parseInt(pickView.getTag().toString());
				if(value == 0){
					pickImage.setBackgroundResource(R.drawable.set_allowpick_gray);
				}else{
					pickImage.setBackgroundResource(R.drawable.set_allowpick);
				}
			}
		}else if(view == sameareaView){
			if(sameareaView.getTag()!=null){
				int value = Integer.parseInt(sameareaView.getTag().toString());
				if(value == 0){
					sameareaImage.setBackgroundResource(R.drawable.set_samearea_gray);
				}else{
					sameareaImage.setBackgroundResource(R.drawable.set_samearea);
				}
			}
		}else if(view == samecityView){
			if(samecityView.getTag()!=null){
				int value = Integer.parseInt(samecityView.getTag().toString());
				if(value == 0){
					samecityImage.setBackgroundResource(R.drawable.set_samecity_gray);
				}else{
					samecityImage.setBackgroundResource(R.drawable.set_samecity);
				}
			}
		}else if(view == showaddressView){
			// The show-address row reuses the same-city drawables for its gray and colored states.
			if(showaddressView.getTag()!=null){
				int value = Integer.parseInt(showaddressView.getTag().toString());
				if(value == 0){
					showAddressImage.setBackgroundResource(R.drawable.set_samecity_gray);
				}else{
					showAddressImage.setBackgroundResource(R.drawable.set_samecity);
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// On the load message the tag list and type details are drawn first, then each row's
		// label, code and icon are set from the entry.
		switch (msg.what) {
		case init_bottle_info:
			updateUI();
			initSetting();
			break;

		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage; a plain Handler's
		// version does nothing.
		return false;
	}
}

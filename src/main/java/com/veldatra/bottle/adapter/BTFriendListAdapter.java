/*
 * Feeds a list view of bottle friends, one row per BottleFriendEntry, filling avatar, bottle-type
 * icon, nickname, sex, doing text, origin, latest note and its location, and wiring taps either to
 * new activities or to methods of the owning BottleFriendActivity. Each row is a shared avatar
 * layout with a separate detail layout inflated into its body container. A row view is reused only
 * when its holder was built for the same position, so most binds inflate a fresh row. Images load
 * through the activity's imageLoader, and bottle-type icons come from a BottleTypeTable created
 * once in the constructor.
 */
package com.veldatra.bottle.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.domain.BottleFriendEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.ui.BottleFriendActivity;
import com.veldatra.bottle.ui.PokeActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.Utility;
import com.rockerhieu.emojicon.FaceConversionUtil;

import java.util.List;

/**
 * @description  好友列表的适配器
 * 
 */
public class BTFriendListAdapter extends BaseAdapter{

	/**
	 * The activity is the inflater context, the owner of imageLoader, the caller of startActivity,
	 * and the receiver of doSendSingleBtPri, doVisitAlbum and doExchange calls from row buttons.
	 */
	private BottleFriendActivity context = null;
	/**
	 * Held by reference; when it is null, getCount reports zero rows and getItem returns null.
	 */
	private List<BottleFriendEntry> mbtfriendList = null;
	/**
	 * Overwritten on every getView call with the type looked up for the row being bound, so it
	 * carries no per-row state.
	 */
	private BottleTypeEntry entry = null;
	/**
	 * Built once and reused for every bottle type lookup in getView.
	 */
	private BottleTypeTable btt = null;
	
	public BTFriendListAdapter(BottleFriendActivity context,
			List<BottleFriendEntry> mbtfriendList) {
		super();
		this.context = context;
		this.mbtfriendList = mbtfriendList;
		btt = new BottleTypeTable();
	}

	@Override
	public int getCount() {
		return mbtfriendList == null ? 0 : mbtfriendList.size(); 
	}

	public Object getItem(int position) {
		return mbtfriendList == null ? null : mbtfriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		BTFriendViewHolder holder = null;
		// Reuse needs both a recycled view and a holder flag equal to this position; for example,
		// a view built for position 3 offered for position 5 is dropped and a new row inflated.
		// The cast assumes every convertView was tagged by this adapter.
		if (convertView == null
				|| ((BTFriendViewHolder) convertView.getTag()).flag != position) {
			holder = new BTFriendViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bottle_list_avatar_item, null);
			holder.flag = position;
			
			//头像
			holder.mAuthorView = (ImageView) convertView.findViewById(R.id.iv_author_photo);
			//瓶子类型
			holder.mBtType = (ImageView) convertView.findViewById(R.id.iv_bottle_type);
			
			//内容
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.feed_post_body);
			// The detail part comes from its own layout, so its views are looked up in v rather
			// than convertView before v is attached to the body container.
			View v  = LayoutInflater.from(context).inflate(R.layout.friend_list_detail_item, null);
			//昵称
			holder.mNickName = (TextView) v.findViewById(R.id.tv_nickname);
			//性别
			holder.mSex = (ImageView) v.findViewById(R.id.bt_sex);
			//做什么
			holder.mDoing = (TextView) v.findViewById(R.id.tv_doing);
			//来自
			holder.mLocation = (TextView) v.findViewById(R.id.tv_location);
			//tag小纸条
			holder.mTag = (TextView) v.findViewById(R.id.tv_tag);
			//距离
			holder.mDistance = (TextView) v.findViewById(R.id.tv_distance);
			//位置
			holder.mFriendLocation = (LinearLayout) v.findViewById(R.id.ll_friend_location);
			//带地址标识的评论
			holder.mCommentLocation = (TextView) v.findViewById(R.id.tv_comment_location);
			//操作
			holder.bt_poke = (Button) v.findViewById(R.id.bt_poke);	
			//换相片
			holder.mbtExPhoto = (Button) v.findViewById(R.id.bt_exchange_photo);
			//换档案
			holder.mbtExProfile = (Button) v.findViewById(R.id.bt_exchange_profile);
			// Attached only when the row is created, so each body container holds one detail view.
			ll.addView(v);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (BTFriendViewHolder) convertView.getTag();
		}
		
		//直接转化BottleFriendEntry对象
		final BottleFriendEntry btFriendEntry = (BottleFriendEntry) getItem(position);

		// If displayImage throws, the default big avatar drawable is shown instead.
		try {
			context.imageLoader.displayImage(btFriendEntry.getBtf_avatar(), holder.mAuthorView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
		} catch (Exception e) {
			e.printStackTrace();
			holder.mAuthorView.setImageResource(R.drawable.avatar_default_big);
		}
		// Listeners are set again on every bind so a reused row opens the current entry's user,
		// not an earlier one.
		holder.mAuthorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("ouid", btFriendEntry.getBtf_uid());
				context.startActivity(intent);
			}
		});
		
		// Any exception from the type lookup or the icon display falls back to the bottle_type_1
		// drawable.
		try {
			entry = btt.getBottleType(btFriendEntry.getBttypeid());
			context.imageLoader.displayImage(entry.getBttype_sjwicon(), holder.mBtType, Utility.getOptions_bottletypes(), Utility.getImageLoadingListenerInstance());
		} catch (Exception e) {
			e.printStackTrace();
			holder.mBtType.setImageResource(R.drawable.bottle_type_1);
		}
		
		//点击抛私信息
		holder.mBtType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands both the bottle type id and the bottle id to the activity.
				context.doSendSingleBtPri(btFriendEntry.getBttypeid(), btFriendEntry.getBtid());
			}
		});
		
		//相关TextView
		//昵称
		String temp = "<font color='#3F99D8'>" + TextUtil.htmlEncode(btFriendEntry.getBtf_nickname()) + "</font>";
		holder.mNickName.setText(Html.fromHtml(temp));
		//设置性别
		int sex_res = R.drawable.male;
		if(btFriendEntry.getBtf_sex() == 1) {
			sex_res = R.drawable.male;
		} else {
			sex_res = R.drawable.female;
		}
		holder.mSex.setBackgroundResource(sex_res);
		//正在做
		if(!TextUtils.isEmpty(btFriendEntry.getBtf_doing())) {
			holder.mDoing.setVisibility(View.VISIBLE);
			// The localized label is colored black over its whole length, from 0 to
			// temp_doing.length().
			final String temp_doing = TextUtil.R("friend_doing_tips");
			ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.black));  
			SpannableString spanString = new SpannableString(temp_doing);  
			spanString.setSpan(fcs, 0, temp_doing.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The doing text is turned into a SpannableString by FaceConversionUtil, and it is
			// shown after the label.
			final SpannableString result = FaceConversionUtil.getInstace().getExpressionString(context, btFriendEntry.getBtf_doing());
			//需要先清空文本值
			holder.mDoing.setText(null);
			holder.mDoing.append(spanString);
			holder.mDoing.append(result);
			// Tapping the doing text opens the bottle detail with type 1, as the note and note
			// location taps do.
			holder.mDoing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BottleDetailActivity.class);
					intent.putExtra("btid", btFriendEntry.getBtid());
					intent.putExtra("type", 1);
					context.startActivity(intent);
				}
			});
		} else {
			// The doing text is hidden when empty; its earlier click listener stays attached but
			// cannot be tapped while the view is gone.
			holder.mDoing.setVisibility(View.GONE);
		}
		//来自
		if(TextUtils.isEmpty(btFriendEntry.getBtf_country()) && TextUtils.isEmpty(btFriendEntry.getBtf_city())) {
			holder.mLocation.setVisibility(View.GONE);
		} else {
			holder.mLocation.setVisibility(View.VISIBLE);
			String temp_comfrom = TextUtil.R("friend_comfrom_tips");
			holder.mLocation.setText(temp_comfrom + btFriendEntry.getBtf_city() + " " + btFriendEntry.getBtf_country());
		}
		//小纸条
		String feednick_name = "<font color='#3F99D8'>" + TextUtil.htmlEncode(btFriendEntry.getFeed_nickname()) + "</font>";
		String feedtime = "";
		// The time suffix is added only when the time is non-null and non-empty.
		if(btFriendEntry.getFeed_time() != null && btFriendEntry.getFeed_time().length() > 0) {
			feedtime = "<font color='#000000'> #" + btFriendEntry.getFeed_time() + "</font>";
		}
		holder.mTag.setText(Html.fromHtml(feednick_name + ":" + btFriendEntry.getFeed_content() + feedtime));
		holder.mTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BottleDetailActivity.class);
				intent.putExtra("btid", btFriendEntry.getBtid());
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		});
		//小纸条区域
		if(TextUtils.isEmpty(btFriendEntry.getFeed_location())) {
			holder.mFriendLocation.setVisibility(View.GONE);
		} else {
			holder.mFriendLocation.setVisibility(View.VISIBLE);
			holder.mCommentLocation.setText(btFriendEntry.getFeed_location());
			holder.mCommentLocation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BottleDetailActivity.class);
					intent.putExtra("btid", btFriendEntry.getBtid());
					intent.putExtra("type", 1);
					context.startActivity(intent);
				}
			});
			String distance = "";
			// The distance label is always written, and the black value is appended only when
			// present, so an empty distance leaves just the label and a space.
			if(btFriendEntry.getFeed_distance() != null && btFriendEntry.getFeed_distance().length() > 0) {
				distance = "<font color='#000000'>" + btFriendEntry.getFeed_distance() + "</font>";
			}
			holder.mDistance.setText(Html.fromHtml(TextUtil.R("friend_distance") + " " + distance));
		}
		
		// Poke opens PokeActivity with type 0 and the friend's uid as objid.
		holder.bt_poke.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PokeActivity.class);
				i.putExtra("type", 0);
				i.putExtra("objid", btFriendEntry.getBtf_uid());
				context.startActivity(i);
			}
		});
		// Friends (isfriend 1) get view-profile and view-album buttons; anyone else gets exchange
		// requests, code 2 for profile and 3 for photo. Both branches set text and listeners, so a
		// reused row never keeps the other state.
		if (btFriendEntry.getBtf_isfriend() == 1) {
			holder.mbtExProfile.setText(TextUtil.R("friend_whose_profile"));
			holder.mbtExPhoto.setText(TextUtil.R("friend_whose_photo"));
			
			holder.mbtExProfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("ouid", btFriendEntry.getBtf_uid());
					context.startActivity(intent);
				}
			});
			holder.mbtExPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.doVisitAlbum(btFriendEntry.getBtf_uid());
				}
			});
		}
		else {
			holder.mbtExProfile.setText(TextUtil.R("friend_exchange_profile"));
			holder.mbtExPhoto.setText(TextUtil.R("friend_exchange_photo"));
			
			holder.mbtExProfile.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v)
				{
					context.doExchange(2, btFriendEntry.getBtf_uid());
				}
			});
			holder.mbtExPhoto.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v)
				{
					context.doExchange(3, btFriendEntry.getBtf_uid());
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches one row's views; flag records the position the row was built for, and getView
	 * compares it to decide whether a recycled view can be reused.
	 */
	public static class BTFriendViewHolder {
	    int flag;
	    ImageView mAuthorView;// 头像
	    ImageView mBtType;//瓶子类型
	    public ImageView mSex;
	    TextView mNickName;//备注名称
	    TextView mDoing;//做什么
	    TextView mLocation;//所在地址
	    TextView mTag;//小纸条
	    TextView mDistance;//距离
	    LinearLayout mFriendLocation;
	    TextView mCommentLocation;//地址信息
	    ImageView mExType;//操作类型
	    public Button  bt_poke;//poke
	    Button mbtExPhoto;//交换相片
	    Button mbtExProfile;//交换档案
	}
}

/*
 * Shows one bottle's interaction feed: each row has the commenter's avatar, one text line joining
 * nickname, content, time and location, and an optional reply text and comment picture, each
 * hidden when absent. Rows are recycled through a view holder kept in the view's tag, and images
 * load through the detail activity's imageLoader.
 */
package com.veldatra.bottle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.BottleFeedListEntry;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.util.Utility;

import java.util.List;

/**
 * @description 瓶子互动详情的适配器
 * 
 */
public class BottleDetailFeedAdapter extends BaseAdapter{
	
    private BottleDetailActivity context = null;
	protected static final String TAG = "PublicActivityAdapter";
	private List<BottleFeedListEntry> msgs = null;
	/**
	 * Shared field overwritten on every getView call; it only points at the holder of the row
	 * currently being bound.
	 */
	BottleDetailViewHolder holder;
	
	public BottleDetailFeedAdapter(BottleDetailActivity context,
			List<BottleFeedListEntry> msgs) {
		super();
		this.context = context;
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for a position then.
		return msgs != null && msgs.size() > 0 ? msgs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msgs != null && msgs.size() > 0 ? msgs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled view reuses the holder in its tag; the cast assumes every convertView came
		// from this adapter.
		if(convertView == null) {
			holder = new BottleDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bottle_comment_list_detail_item, null);
			//设置头像
			holder.mAuthorView = (ImageView) convertView.findViewById(R.id.comment_profile_photo);
			//虚线
			holder.mLink = (ImageView) convertView.findViewById(R.id.iv_feed_comment_white);
			//评论内容
			holder.mfeedContent = (TextView) convertView.findViewById(R.id.tv_comment_feed_content);
			//回复内容
			holder.mfeedReplyComment = (TextView) convertView.findViewById(R.id.tv_comment_feed_reply);
			//回复图片
			holder.mfeedReplyPhoto = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		}
		else
		{
			holder = (BottleDetailViewHolder) convertView.getTag();
		}
	    //直接转化BottleFeedListEntry对象
		final BottleFeedListEntry message = (BottleFeedListEntry)getItem(position);
	    
	    //设置相关变量
		//设置用户头像
		context.imageLoader.displayImage(message.getFeed_avatar(), holder.mAuthorView, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
		//设置详细的文本
		holder.mfeedContent.setText(message.getFeed_nickname() + " " + message.getFeed_content() + " "+ message.getFeed_time() + " @" + message.getFeed_location());
		
		//如果有回复的文本，则显示出来
		if(message.getFeed_replycomment() != null && message.getFeed_replycomment().length() > 0) {
			holder.mfeedReplyComment.setVisibility(View.VISIBLE);
			holder.mfeedReplyComment.setText(message.getFeed_replycomment());
		}
		else
		{
			holder.mfeedReplyComment.setVisibility(View.GONE);
		}
		//如果有评论的图片，则显示出来
		if(message.getFeed_commentpic() != null && message.getFeed_commentpic().length() > 0) {
			holder.mfeedReplyPhoto.setVisibility(View.VISIBLE);
			context.imageLoader.displayImage(message.getFeed_commentpic(), holder.mfeedReplyPhoto, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
		}
		else
		{
			holder.mfeedReplyPhoto.setVisibility(View.GONE);
		}
		return convertView;
	}
	 /**
	  * Per-row cache of view references, stored as the row view's tag.
	  */
	 public class BottleDetailViewHolder {
		 public ImageView mAuthorView;// 作者头像
		 public ImageView mLink;//头上的虚线
		 public TextView  mfeedContent;//这个是TextView的显示内容
		 public LinearLayout mfeedReplyCommentLayout;//留言回复的布局
		 public TextView  mfeedReplyComment;//留言回复的文本
		 public ImageView mfeedReplyPhoto;//留言回复的图像
	 }
}

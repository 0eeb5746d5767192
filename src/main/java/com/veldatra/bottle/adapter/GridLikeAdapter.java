/*
 * Fills a grid with one cell per like entry: the user's avatar, loaded through the activity's
 * imageLoader, and a small overlay that marks the like type. Cells are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.veldatra.bottle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.util.Utility;

import java.util.List;

public class GridLikeAdapter extends BaseAdapter{
	
	private BasicActivity context = null;
	private List<BottleLikeEntry> arrayList = null;
	
	public GridLikeAdapter(BasicActivity context, List<BottleLikeEntry> arrayList)
	{
		super(); 
		this.context = context;
		this.arrayList = arrayList;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero cells.
		return arrayList != null && arrayList.size() > 0 ? arrayList.size() : 0 ;
	}
	@Override
	public Object getItem(int position) {
		return arrayList != null && arrayList.size() > 0 ? arrayList.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();		
			convertView = LayoutInflater.from(context).inflate(R.layout.bottle_like_avatar_listitem, null);;
			
			holder.mheadView = (ImageView)convertView.findViewById(R.id.head_photo);
			holder.mLikeView = (ImageView)convertView.findViewById(R.id.like_photo);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		BottleLikeEntry item = (BottleLikeEntry)getItem(position);
		context.imageLoader.displayImage(item.getLike_avatar(), holder.mheadView, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
		// Like type 1 shows the red mark, 2 the black mark, and any other value hides the overlay;
		// every branch sets visibility so a recycled cell does not keep the previous mark.
		switch (item.getLike_type()) {
		case 1:
			holder.mLikeView.setVisibility(View.VISIBLE);
			holder.mLikeView.setImageResource(R.drawable.like_red2);
			break;
		case 2:
			holder.mLikeView.setVisibility(View.VISIBLE);
			holder.mLikeView.setImageResource(R.drawable.like_black2);
			break;
		default:
			holder.mLikeView.setVisibility(View.GONE);
			break;
		}
		
		return convertView;
		
	}
	/**
	 * Cached views of one cell, kept in the cell's tag.
	 */
	class ViewHolder{
		
		ImageView mheadView;// 头像
		ImageView mLikeView;
	}
	
}

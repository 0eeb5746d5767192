package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.domain.BottleFeedListEntry;
import com.veldatra.bottle.domain.BottleFeedLocationEntry;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.HorizontalListView;
import com.veldatra.bottle.widget.TryRefreshableView;
import java.util.List;

@TargetApi(8)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,View.OnClickListener,Handler.Callback{

	private static final String TAG = BottleDetailActivity.class.getSimpleName();
	private float bottle_lat;
	private float bottle_lon;
	private ImageView iv_like_icon;
	private ImageView iv_map;
	private int likeType;
	private HorizontalListView like_grid;
	private LinearLayout ll_content;
	private PushBroadcastReceiver receiver;
	private TryRefreshableView rv;
	private int type;
	View mContentView;
	private LinearLayout rl_button_like;
	private List<BottleLikeEntry> mLikeEntries;
	private List<BottleFeedListEntry> mListEntries;
	private List<BottleFeedLocationEntry> mLocationEntries;
	private GridLikeAdapter gridAdapter;
	private Bitmap bitmap;
	private BottleInfoEntry bottleInfoEntry;
	private String location;

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				setViewValue((BottleInfoEntry)msg.obj);
				break;
			case 1:
				onToast(TextUtil.R("error_data"));
				break;
			case 2:
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");			
				registerReceiver(receiver,filter);
				setViewValue(bottleInfoEntry);
				// The like grid is only given an adapter when there is at least one like entry.
				if(mLikeEntries!=null&&mLikeEntries.size()>0){
					gridAdapter = new GridLikeAdapter(this, mLikeEntries);
					like_grid.setAdapter(gridAdapter);		
				}
				setFeedLikeLayout(mListEntries);
				// The "more" footer shows only when there are more than five feed entries; exactly
				// five hides it.
				if(mListEntries!=null&&mListEntries.size()>5){
					rv.mfooterViewText.setVisibility(View.VISIBLE);
				}else{
					rv.mfooterViewText.setVisibility(View.INVISIBLE);
				}
				rv.finishRefresh();
				break;
			case 3:
				gridAdapter = new GridLikeAdapter(this, mLikeEntries);
				like_grid.setAdapter(gridAdapter);
				break;
			case 4:
				onToast((String)msg.obj);
				break;
			case 5:
				// The content view is taken out while its parts are refilled, then added back in
				// one step.
				ll_content.removeAllViews();
				setViewValue(bottleInfoEntry);
				gridAdapter = new GridLikeAdapter(this, mLikeEntries);
				like_grid.setAdapter(gridAdapter);
				setFeedLikeLayout(mListEntries);
				ll_content.addView(mContentView);
				rv.finishRefresh();
				break;
			case 6:
				iv_map.setImageBitmap(bitmap);
				iv_map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(BottleDetailActivity.this,MapViewActivity.class);
						// The receiving activity looks the extras up by these exact strings,
						// including the spelling "latidute".
						intent.putExtra("longitude", bottle_lon);//经度
						intent.putExtra("latidute", bottle_lat);//纬度
						intent.putExtra("location", location);//位置
						startActivity(intent);
					}
				});
				break;
			case 7:
				setViewValue((BottleInfoEntry)msg.obj);
				setFeedLocationLayout(mLocationEntries);
				rv.finishRefresh();
				break;
			case 9:
				Bundle b = msg.getData();
				try {
					BottleTypeTable storm = new BottleTypeTable();
					BottleTypeEntry bottleType = storm.getBottleType(b.getInt("type"));
					int locationSelect = bottleType.getBttype_location_select();
					String[] choices = null;
					// A location-select value above 1 adds the third, search-based choice; any
					// other value offers only two.
					if(locationSelect>1){
						choices = new String[]{getString(R.string.choose_location_quick_throw),getString(R.string.choose_location_here_throw),getString(R.string.choose_location_search_throw)};
					}else{
						choices = new String[]{getString(R.string.choose_location_quick_throw),getString(R.string.choose_location_here_throw)};	
					}
					chooseAction(choices,locationSelect,b.getInt("type"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:
				onToast((String)msg.obj);
				break;
			case 11:
				onToast((String)msg.obj);
	            break;
			case 12:
				UICore.eventTask(this, this, 15,
						"", null);
				break;
			case 13:
				UICore.eventTask(this, this, 15, "", null);
				break;
			case 14:
				onToast((String)msg.obj);
				break;
			case 15:
				ServiceUtils.dout(TAG + " EXEU_REFRESH_BOTTLE_LIST :"+mLikeEntries.size());
				// Type 1 hides the like button; type 2 only recolours the icon.
				if(likeType==1){
					rl_button_like.setVisibility(View.INVISIBLE);
					iv_like_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_red2));
				}else if(likeType==2){
					iv_like_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_black2));
				}
				// Clearing the listener stops the same bottle being liked again from this screen.
				rl_button_like.setOnClickListener(null);
				gridAdapter = new GridLikeAdapter(this, mLikeEntries);
				like_grid.setAdapter(gridAdapter);
	            break;
			case 16:
				setMoreFeeds(mListEntries);
				rv.finishRefresh();
				break;
			case 17:
				rv.mfooterViewText.setVisibility(View.INVISIBLE);
				onToast(TextUtil.R("no_more_data"));
				rv.finishRefresh();
				break;
			case 22:
				onToast((String) msg.obj);
				UICore.eventTask(this, this, 0,
						"", null);
				break;
			case 23:
				Intent intent = new Intent(this, HomeActivity.class);
				// The timeline refresh flag is set before leaving so the home screen reloads. Item
				// 1 selects its tab.
				AppContext.getInstance().setRefreshBottleTimeline(true);
				intent.putExtra("currentItem", 1);
				startActivity(intent);
				finish();
				break;
			case 24:
				onToast((String) msg.obj);
				break;
			case 101:
				UICore.eventTask(this, this, 0,
						"", null);
				break;
			
			case 102:
				 // An empty or null message shows no toast.
				 if(!TextUtils.isEmpty((String)msg.obj))onToast((String)msg.obj);
				 // Type 1 reloads the like feed (104) and type 2 the location feed (105). Other
				 // types reload nothing.
				 switch (type) {
				case 1:
					UICore.eventTask(this, this, 104,
							"", null);
					break;
				case 2:
					UICore.eventTask(this, this, 105,
							"", null);
					break;
				default:
					break;
				}
				break;
				case 103:
					 onToast((String)msg.obj);
					 break;
				case 104:
					setFeedLikeLayout(mListEntries);
					break;
				case 105:
					setFeedLocationLayout(mLocationEntries);
					break;
				case 106:
					// The flag is set before finish() so the timeline reloads when this screen
					// closes.
					AppContext.getInstance().setRefreshBottleTimeline(true);
					this.finish();
					break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}

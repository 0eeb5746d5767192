/*
 * Builds a tabbed location chooser whose tabs depend on the locationSelect intent extra. Each
 * value from 1 to 4 adds that many tabs, starting with nearby and widening through city, country
 * and global. onCreate reads the extras, then initTabsFragment fills the nested adapter with a
 * title, fragment class and argument bundle per tab. It then attaches the adapter to the ViewPager
 * and links the tab indicator to that pager. The adapter creates each fragment from its stored
 * class and bundle when the pager asks for that position.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.fragment.CityFragment;
import com.veldatra.bottle.ui.fragment.CountryFragment;
import com.veldatra.bottle.ui.fragment.GlobalFragment;
import com.veldatra.bottle.ui.fragment.NearByFragment;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/**
 * 漂流瓶选择定位Tabs页面
 */
public class ChooseLocationTabsActivity extends BasicActivity {

	LoactionTabsAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	private ImageView back;
	
	public Location location;
	public String type;
	public String reference;
	public int bottleId;
	public int currentItem;
	
	/**
	 * 所有tab标签名字
	 */
	public String[] choices;
	
	public LoactionTabsAdapter adapter;
	
	/**
	 * 仅位于附近，位于城市，位于国家，位于全球
	 * 1代表附近，2代表城市，3代表国家，4代表全球
	 */
	private int locationSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_location_tabs);
		type = getIntent().getStringExtra("type");
		bottleId = getIntent().getIntExtra("bottleId", 0);
		// Defaults to 1, which gives a single nearby tab; a value outside 1 to 4 matches no branch
		// in initTabsFragment, leaving choices null and the adapter with zero pages.
		locationSelect = getIntent().getIntExtra("locationSelect", 1);

		initTabsFragment();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the Umeng analytics agent can record time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initTabsFragment() {
		mAdapter = new LoactionTabsAdapter(getSupportFragmentManager(), this);

		Bundle bundle;

		// Each branch adds the first N of nearby, city, country and global; for example 3 gives
		// three tabs whose bundles carry currentItem 0, 1 and 2, matching their page positions.
		if (locationSelect == 1) {
			choices = new String[1];
			choices[0] = getString(R.string.choose_location_nearby);

			bundle = new Bundle();
			bundle.putInt("currentItem", 0);
			mAdapter.addFragment(choices[0], NearByFragment.class, bundle);

		} else if (locationSelect == 2) {
			choices = new String[2];
			choices[0] = getString(R.string.choose_location_nearby);
			choices[1] = getString(R.string.choose_location_city);

			bundle = new Bundle();
			bundle.putInt("currentItem", 0);
			mAdapter.addFragment(choices[0], NearByFragment.class, bundle);
			
			// bundle is reassigned to a new object rather than reused, because the adapter keeps
			// the reference, and one shared Bundle would leave every tab with the last
			// currentItem.
			bundle = new Bundle();
			bundle.putInt("currentItem", 1);
			mAdapter.addFragment(choices[1], CityFragment.class, bundle);
		} else if (locationSelect == 3) {
			choices = new String[3];
			choices[0] = getString(R.string.choose_location_nearby);
			choices[1] = getString(R.string.choose_location_city);
			choices[2] = getString(R.string.choose_location_country);

			bundle = new Bundle();
			bundle.putInt("currentItem", 0);
			mAdapter.addFragment(choices[0], NearByFragment.class, bundle);
			
			bundle = new Bundle();
			bundle.putInt("currentItem", 1);
			mAdapter.addFragment(choices[1], CityFragment.class, bundle);
			
			bundle = new Bundle();
			bundle.putInt("currentItem", 2);
			mAdapter.addFragment(choices[2], CountryFragment.class, bundle);
		} else if (locationSelect == 4) {
			choices = new String[4];
			choices[0] = getString(R.string.choose_location_nearby);
			choices[1] = getString(R.string.choose_location_city);
			choices[2] = getString(R.string.choose_location_country);
			choices[3] = getString(R.string.choose_location_global);

			bundle = new Bundle();
			bundle.putInt("currentItem", 0);
			mAdapter.addFragment(choices[0], NearByFragment.class, bundle);
			
			bundle = new Bundle();
			bundle.putInt("currentItem", 1);
			mAdapter.addFragment(choices[1], CityFragment.class, bundle);
			
			bundle = new Bundle();
			bundle.putInt("currentItem", 2);
			mAdapter.addFragment(choices[2], CountryFragment.class, bundle);
			
			bundle = new Bundle();
			bundle.putInt("currentItem", 3);
			mAdapter.addFragment(choices[3], GlobalFragment.class, bundle);
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		// All tabs are added before the adapter is attached, so the pager's first getCount already
		// returns the final tab count.
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Linked after setAdapter, because the indicator builds its tabs from the pager's adapter
		// and the titles its TitleProvider supplies.
		mIndicator.setViewPager(mPager);
		
		back = (ImageView) this.findViewById(R.id.topbar_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置标签ViewPager适配器
	 */
	public static class LoactionTabsAdapter extends FragmentPagerAdapter
			implements TitleProvider {
		/**
		 * Kept in the order tabs were added; a tab's index in this list is its page position, used
		 * by both getItem and getTitle.
		 */
		private final ArrayList<FragmentInfo> fragments = new ArrayList<FragmentInfo>();
		private Context mContext;

		public LoactionTabsAdapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;
		}

		/**
		 * Only records the tab; the fragment itself is not created until getItem asks for it.
		 */
		public void addFragment(String tag, Class<?> clss, Bundle args) {
			FragmentInfo fragmentInfo = new FragmentInfo(tag, clss, args);
			fragments.add(fragmentInfo);
		}

		@Override
		public Fragment getItem(int position) {
			FragmentInfo fragmentInfo = fragments.get(position);
			// Creates a new fragment by class name with the stored bundle as its arguments;
			// FragmentPagerAdapter calls this only for positions whose fragment the
			// FragmentManager does not already hold.
			return Fragment.instantiate(mContext, fragmentInfo.clss.getName(),
					fragmentInfo.args);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public String getTitle(int position) {
			// Supplies the label the indicator shows; the tag passed to addFragment is this title,
			// not a fragment tag.
			return fragments.get(position).tag;
		}

		/**
		 * Holds one tab's title, fragment class and arguments, all fixed when it is constructed.
		 */
		protected static final class FragmentInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			protected FragmentInfo(String title, Class<?> fragmentClass,
					Bundle fragmentArgs) {
				tag = title;
				clss = fragmentClass;
				args = fragmentArgs;
			}

		}

	}

}

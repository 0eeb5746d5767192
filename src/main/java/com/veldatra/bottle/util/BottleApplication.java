/*
 * Application subclass that publishes itself as a static singleton on startup, installs the crash
 * handler, and builds the image caches. These are an ImageCache, a thumbnail LruCache sized from
 * the device memory class, and the global Universal Image Loader configuration. It also offers a
 * geo lookup that posts the current coordinates to a remote service and stores the returned
 * geocode mode in preferences. That lookup returns geocode JSON, either from the reply or from a
 * follow-up Google geocoding request.
 */
package com.veldatra.bottle.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.veldatra.bottle.remoteimage.ImageCache;

import java.util.HashMap;

import org.json.JSONObject;

public class BottleApplication extends Application 
{
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
	/**
	 * Set only in onCreate, so getInstance returns null before the application is created.
	 */
	public static BottleApplication mDemoApp;
	
	public static BottleApplication getInstance() {
		return mDemoApp;
	}
    
	private ImageCache mImageCache;
	private ThumbnailCache mLruImageCache;
	
	public ThumbnailCache getLruImageCache() {
		return mLruImageCache;
	}
    
    @Override
    public void onCreate()
    {
        super.onCreate();

        mDemoApp = this;
        
        CrashHandler crashHandler = CrashHandler.getInstance();  
        
        crashHandler.init(getApplicationContext()); 
		
		mImageCache = new ImageCache();

		/* Get the cache size */
		final android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in megabytes, so this is bytes; with 64 it is 67,108,864, and the
		// thumbnail cache gets a tenth, about 6.7 MB, matching the byte units of sizeOf.
		final int cache_memory_class = activityManager.getMemoryClass() * 1024 * 1024 ;
		
		/* Create ThumbnailCache */
		mLruImageCache = new ThumbnailCache(cache_memory_class / 10);
		
        //initialize universal-image-loader.
		BottleApplication.initImageLoader(getApplicationContext());
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
	 * Init image loader.
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		int MAXIMAGE = 8;
		// One eighth of the VM heap ceiling in bytes; a 64 MB limit gives an 8 MB image memory
		// cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / MAXIMAGE);

		MemoryCacheAware<String, Bitmap> memoryCache;
		if (Build.VERSION.SDK_INT >= 9) {
			memoryCache = new LruMemoryCache(maxMemory);
		} else {
			memoryCache = new LRULimitedMemoryCache(maxMemory);
		}

		// LIFO serves the most recently queued images first, and only one decoded size per image
		// is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3)
				.memoryCache(memoryCache).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging().build();
		
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
		
	}
	
	public String get_geo_offset(String country){
		String geocode_json = "";
		String url = "https://203.0.113.10/openapi/get_geo_offset.json";
		float offset_lat = 0.0f;
		float offset_lng = 0.0f;
		int geo_mode = 0;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("lat",String.valueOf(AppContext.getInstance().getLatitude()));
		paramsMap.put("lng",String.valueOf(AppContext.getInstance().getLongitude()));
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String iso = TelephonyMgr.getNetworkCountryIso();
		// Mode 1 is sent only when the network country ISO is cn, in any letter case.
		if(iso != null && iso.equalsIgnoreCase("cn")){
			paramsMap.put("location_mode","1");
		}else{
			paramsMap.put("location_mode","0");
		}
		try {
			String resp = HttpUtils.doPost(this, url, paramsMap);
			// An empty reply, or one without an offset object, leaves the result empty.
			if(!TextUtils.isEmpty(resp)){
				JSONObject object = new JSONObject(resp);
				if (object.has("offset")) {
					JSONObject result = object.getJSONObject("offset");
					offset_lat = (float)result.getDouble("lat");
					offset_lng = (float)result.getDouble("lng");
					geo_mode = result.getInt("geo_mode");
					// The geocode mode is persisted before geocode_json is read, so it is saved
					// even if that key is missing.
					SharedPreferences preferences = this.getSharedPreferences("Preferences_userinfo",  
							Context.MODE_APPEND);
					SharedPreferences.Editor editor = preferences
							.edit();
					editor.putInt("geocode_mode", geo_mode);
					editor.commit();
					String geocode_json_result = result.getString("geocode_json");
					// Google's geocoding API is queried at the offset coordinates only when the
					// service returns no geocode JSON; a failure there is swallowed and leaves the
					// result empty.
					if(TextUtils.isEmpty(geocode_json_result)){
						String language;
						// A null country throws here, which the outer catch prints, so the method
						// returns an empty string.
						if(country.equals("CN")){
							language = "zh-cn";
						}else if(country.equals("TW")){
							language = "zh-tw";
						}else{
							language = "en";
						}
						String url2 = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
								+ offset_lat				
								+ "," + offset_lng+"&sensor=true&language=" + language;
						ServiceUtils.dout(url2);
						try {
							geocode_json = HttpUtils.doGet(url2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						geocode_json = geocode_json_result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failures during the request and parsing are printed, not thrown, and leave an empty
		// string.
		return geocode_json;
	}	

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
    
    public ImageCache getImageCache() {
		return mImageCache;
	}
    
    /* Manages a cache of thumbnail image bitmaps*/
	public static class ThumbnailCache extends LruCache<String, Bitmap> {
	
		public ThumbnailCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Size in bytes is row bytes times height, e.g. a 100x100 ARGB_8888 bitmap is 400 x
			// 100 = 40,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}
}

package com.veldatra.bottle.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.veldatra.bottle.R;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;

import java.util.concurrent.ExecutorService;

/**
 * Run on the shared queue: finds the newest unseen image, counts it and posts a share
 * notification.
 */
public class ImageUploader implements Runnable {
	private Context context;
	private ExecutorService queue;
	private int retries;

	private BottlePushService application;

	public ImageUploader(BottlePushService application, ExecutorService queue,int retries) {
		this.context 	= application.getBaseContext();
		this.queue 		= queue;
		this.retries 	= retries;
		this.application= application;
	}

	public void run() {
		
		try {
			ImageLatest imageLatest = new ImageLatest(application);
			// -1 covers an empty image table, an already-seen image, or one without orientation.
			int latestId = imageLatest.getId();
			if (latestId == -1) {
				System.out.println("============>photo imageId = -1 ");
			} else {
				ImageItem item = imageLatest.getLatestItem();
				String imgPath;
				if (item != null) {

					SharedPreferences localSharedPreferences = application.getSharedPreferences("app_first_initfig", 0);
					
					imgPath = item.imagePath;
					System.out.println("============>photo path :" +imgPath);
					System.out.println("============>photo name :"+item.imageName);
					System.out.println("============>photo size :"+item.imageSize);
					System.out.println("============>photo type :"+item.imageType);
	
					// Counts every reported image, including those with an empty path, which get
					// no notification.
					int num = localSharedPreferences.getInt("photo_take_num", 0) + 1;
					localSharedPreferences.edit().putInt("photo_take_num", num).commit();
					
					if (!TextUtils.isEmpty(imgPath)) {

						gotoMsgNotification(imgPath);
					}
				} else {
					System.out.println("============>photo item = null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	public void gotoMsgNotification(String imgPath) {
		try {
			final String mTicker 	= context.getResources().getString(R.string.photo_share_content);
			final String mTitle 	= context.getResources().getString(R.string.photo_share);
									
			Bitmap bitmap = Util.getBitmapFromSdCard(imgPath);
			Bitmap LargeBitmap = null;
			// Falls back to the logo when the photo cannot be decoded into a bitmap.
			if (bitmap == null) {
				LargeBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
			}else{
				LargeBitmap = bitmap;
			}
														
			
			final int mIconca 	= R.drawable.logo;

			final PendingIntent mIntent = PendingIntent.getActivity(context, 0, uploadImage(imgPath), Intent.FLAG_ACTIVITY_NEW_TASK);
			final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// R.drawable.ic_stickers serves as the notification id, so each new notification
			// replaces the previous one.
			mManager.cancel(R.drawable.ic_stickers);
			final long mWhen = System.currentTimeMillis();
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setWhen(mWhen).setContentText(mTicker).setContentTitle(mTitle).setSmallIcon(mIconca).setAutoCancel(true).setTicker(mTitle).setLargeIcon(LargeBitmap).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(mIntent);
			
			final Notification mNotification = builder.build();
			mManager.notify(R.drawable.ic_stickers, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Intent uploadImage(String imgPath){
		Intent intent1 ;
		SharedPreferences localSharedPreferences = context.getSharedPreferences("app_first_initfig", 0);
			boolean home_activity_exit = localSharedPreferences.getBoolean("home_activity_exit", false);					
			// After home_activity_exit is set, the tap opens ExpandEditActivity with upload
			// extras; otherwise it opens SplashActivity.
			if(home_activity_exit){
				intent1 = new Intent(context,ExpandEditActivity.class);
				Bundle bundle =new Bundle();
				bundle.putString("from_type", "upload_photo");
				bundle.putInt("albumid", 0);
				bundle.putInt("ouid", AppContext.getInstance().getLogin_uid());
				bundle.putString("from_context", BottlePushService.class.getSimpleName());
				bundle.putString("imgPath", imgPath);
				// sendType is passed as the string "1", not an int.
				bundle.putString("sendType", "1");
				
				intent1.putExtras(bundle);			
			}else{
				intent1 = new Intent(context, SplashActivity.class);
			}
		
		return intent1;
	}

}

package com.veldatra.bottle.util;

import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

public class ImageTableObserver extends ContentObserver {
	
	private BottlePushService application;
	private ExecutorService queue;
	
	public ImageTableObserver(Handler paramHandler,BottlePushService application ,ExecutorService queue) {
		super(paramHandler);
		this.application = application;
		this.queue = queue;
	}

	@Override
	public void onChange(boolean paramBoolean) {

		System.out.println("===========================>photo receicer <========================");

		try {
			// Blocks the thread delivering onChange for 500 ms before deciding.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Queues work only when Util.canConnect is true and the app is not in the foreground.
		if (Util.canConnect(this.application) && !Util.isAppOnForeground(application)) {
			try {
				// Each change queues a fresh uploader starting with 0 retries.
				queue.execute(new ImageUploader(application, queue, 0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 是否上传,只有当天第一次才会上传图片
	 */
	public boolean check(){
		
		SharedPreferences localSharedPreferences = application.getSharedPreferences("app_first_initfig", 0);
		try{
			long firsttime_record = localSharedPreferences.getLong("firsttime_every_day", 0); // get time in ms
			final TimeZone GMT_8 = TimeZone.getTimeZone("GMT+08:00");	
			Calendar calendar = Calendar.getInstance(GMT_8);	
			calendar.setTimeInMillis(System.currentTimeMillis());	
			int Year = calendar.get(Calendar.YEAR);	
			int Month = calendar.get(Calendar.MONTH);	
			int Day = calendar.get(Calendar.DAY_OF_MONTH);	
							
			// With no stored time, the first call always returns true.
			if(firsttime_record <= 0){//	 the first upload
				SharedPreferences.Editor localEditor = localSharedPreferences.edit();
				localEditor.putLong("firsttime_every_day", calendar.getTimeInMillis()).commit();
				return true;
			}else{//have record time,judge upload today's photo or not.
				Calendar calendarPreTime = Calendar.getInstance(GMT_8);
				calendarPreTime.setTimeInMillis(firsttime_record);
				int yearPre = calendarPreTime.get(Calendar.YEAR);
				int monthPre = calendarPreTime.get(Calendar.MONTH);
				int dayPre = calendarPreTime.get(Calendar.DAY_OF_MONTH);
				// If now is not later than the stored time, it falls through and returns false.
				if(calendar.compareTo(calendarPreTime)>0){//calendar is the latest time
					if(Year == yearPre && Month ==monthPre && Day ==dayPre){// is the same day,don't upload
						return false;
					}else{
						SharedPreferences.Editor localEditor = localSharedPreferences.edit();
						localEditor.putLong("firsttime_every_day", calendar.getTimeInMillis()).commit();
						return true;
					}						
				}	
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		return false;
	}

}

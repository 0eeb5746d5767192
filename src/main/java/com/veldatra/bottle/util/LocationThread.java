/*
 * Runs a single GPS fix on its own looper thread. run() prepares a Looper, arms a timer, registers
 * the listeners and blocks in Looper.loop() until stopConnectionThread() quits that loop, then
 * cancels the timer and unregisters the listeners. The first location whose coordinates differ
 * from those held in AppContext is stored there and reported to the handler. If no such fix
 * arrives within TIMEOUT, the timer reports a timeout instead. isGpsSendSuccess is shared between
 * the looper thread and the timer's thread.
 */
package com.veldatra.bottle.util;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class LocationThread extends Thread {

    private LocationListener locationListener = null;
    private Handler msgHandler = null;
    /**
     * Milliseconds the timer waits before reporting a timeout: 10 * 1000 = 10 s.
     */
    final long TIMEOUT = 10 * 1000;
    private Looper  waitingLoop  = null;
    /**
     * Volatile because onLocationChanged writes it on the looper thread while the TimerTask reads
     * it on the Timer's own thread.
     */
    private volatile boolean isGpsSendSuccess;
    public boolean isrun = false;
    public BottleApplication app;
    private LocationManager lm;
    /**
     * Satellite count from the latest status event, used only for logging.
     */
    private int iPos = 0;

    public LocationThread(Handler handler,LocationManager manager)
    {
        msgHandler = handler; 
    	lm=manager;
        // Sent on the constructing thread, before run() has started.
        handler.sendEmptyMessage(1000002);
        
    	
    }
    @Override
    public void run() {
		FileManager.addLog("LocationThread run()--->start");
		isGpsSendSuccess = false;
		try{
    		
			// Must precede myLooper() and requestLocationUpdates, which delivers callbacks to
			// waitingLoop; without a prepared looper this thread could not receive them.
			Looper.prepare();
       	    waitingLoop = Looper.myLooper();
        
       	    Timer timer = new Timer();
       	    //设置GPS超时
    		timer.schedule(new TimerTask()
            {
            	@Override
            	public void run() {
            		// Runs on the Timer thread after TIMEOUT and does nothing once a fix has set
            		// the flag; otherwise it reports the timeout and quits the loop so run()
            		// reaches its cleanup.
            		if(!isGpsSendSuccess)
            		{
            			msgHandler.sendEmptyMessage(1000001);
            			 stopConnectionThread();
            		}
            			
            	}
             }, TIMEOUT);
    		System.out.println("send timeout");
    		
    		GpsStatus.Listener statusListener =new GpsStatus.Listener(){
    			  public void onGpsStatusChanged(int event) {
    		        // 确定事件类型。
    		        switch (event) {
    		        	// GPS启动事件
    		        	case GpsStatus.GPS_EVENT_STARTED:
    		        		break;
    		        		
    		        	// 第一次定位事件
    		        	case GpsStatus.GPS_EVENT_FIRST_FIX:
    		        		break;
    		        	// 卫星状态改变事件
    		        	case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
    		        		// Counts the satellites in this status update by walking the iterator,
    		        		// since only an Iterable is returned.
    		        		GpsStatus mGpsStatus = lm.getGpsStatus(null);
    			        	// 得到这一次搜索到的卫星
    			        	Iterable<GpsSatellite> itGpsStatellites = mGpsStatus.getSatellites();
    			        	Iterator<GpsSatellite> it = itGpsStatellites.iterator();
    			        	iPos = 0;
    			        	//开始计算卫星个数
    			        	while (it.hasNext()) {
    			        		it.next();
    			        		iPos++;
    			        	}
    			        	FileManager.addLog(">>>>>>>>>>>>>>>>>>>>星数："+iPos);
    		        		break;
    		        	// 停止GPS事件
    		        	case  GpsStatus.GPS_EVENT_STOPPED:
    		        		break;
    		        }
    		      }
    	};
    	       	    	
        		
    		locationListener = new LocationListener()
    		{
    			public void onLocationChanged(Location location) 
    			{   
    				try {
    					// A null location is ignored and the thread keeps waiting.
    					if(location==null)
    					{
	    					
	    					
    					}
    					else
    					{
	    					//判断GPS数据是否相同
	    					if( AppContext.getInstance().getLongitude()!= location.getLongitude()||AppContext.getInstance().getLatitude()!= location.getLatitude()){
	    						// Reached only when longitude or latitude differs from the stored
	    						// values; an unchanged fix is ignored and the timeout can still
	    						// fire. The flag is set before quitting, so a timer that fires
	    						// afterwards stays silent.
	    						isGpsSendSuccess = true;
	    						AppContext.getInstance().setLongitude(location.getLongitude());
	    						AppContext.getInstance().setLatitude(location.getLatitude());
	    						
	    				    	msgHandler.sendEmptyMessage(1000003);
	    						stopConnectionThread();
	    						FileManager.addLog("GpsSendSuccess===>long="+location.getLongitude()+" lat:"+location.getLatitude());
	    					} 					
    					}
    				} catch (Exception e) {
    					 FileManager.addLog(getClass().getSimpleName()+".java:onLocationChanged(Location location)"+"  Exception="+e.toString());
    					 // Clearing the flag lets the timer still report a timeout after a failed
    					 // update.
    					 isGpsSendSuccess = false;
    				}
    			}

    			public void onProviderDisabled(String provider) 
    			{
    			}

    			public void onProviderEnabled(String provider) 
    			{
    			}

    			public void onStatusChanged(String provider, int status,Bundle extras) 
    			{
    			}
    		};
    		// GpsStatus is gone from Android 12 on (it throws there); the fix needs only the updates.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) lm.addGpsStatusListener(statusListener);
    		// Asks for GPS updates at most every 1000 ms and 2 m apart, delivered on this thread's
    		// looper.
    		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,1*1000, 2, locationListener, waitingLoop);
    		
    	    // Blocks here until stopConnectionThread() quits the looper.
    	    Looper.loop();
    	    // Cancelled after the loop so no timeout message follows a success.
    	    timer.cancel();
    	    
    	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) lm.removeGpsStatusListener(statusListener);
    	    lm.removeUpdates(locationListener);
    		FileManager.addLog(getClass().getSimpleName()+".java:run()"+"  GpsDone");
    	}
    	catch(Exception e)
    	{
    	    e.printStackTrace();
    	}
    }
    
    /**
     * Can be called from any thread, including the timer's; the lock and the null check make later
     * calls no-ops once the looper has been quit.
     */
    public void stopConnectionThread()
    {
    	try {
    		FileManager.addLog(getClass().getSimpleName()+": stopConnectionThread()");
    		synchronized (this) {
    			if( waitingLoop != null ) {
    				waitingLoop.quit();
    				waitingLoop = null;
    			}
    		}
		
    	} catch (Exception e) {
    		FileManager.addLog(getClass().getSimpleName()+".java:stopConnectionThread()"+"  Exception="+e.toString());
		}
    }
   
}

package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.widget.MenuDialog;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,View.OnClickListener,Handler.Callback{
	private Handler handler;  
	private int btId;
	//to show the dialog of feed source
    private void showSrcFeedDialog(final BottleInfoEntry bottleInfoEntry){
    	// 定义MenuDialog的选项  
        final String[] items = new String[] { TextUtil.R("bottle_txt_feed_single"),TextUtil.R("bottle_txt_feed_location")};
        Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
        MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)  
                         .setItems(items, new DialogInterface.OnClickListener() {  
                           @Override  
                           public void onClick(DialogInterface dialog, int which) {
                        	 dialog.dismiss();  
                             if(which==0){
                                 	 Intent intent = new Intent(BottleDetailActivity.this, BottleSingleActivity.class);	
                                	 intent.putExtra("btid", bottleInfoEntry.getBt_srcbtid());
                                	 startActivity(intent);
 									
                             }else{
                                 	dialog.dismiss();
                                 	Intent intent = new Intent(BottleDetailActivity.this, MapViewActivity.class);	
                                 	intent.putExtra("longitude", bottleInfoEntry.getBt_srclng());
                                 	intent.putExtra("latidute", bottleInfoEntry.getBt_srclat());
                                 	intent.putExtra("location", bottleInfoEntry.getBt_srclocation());
                                 	startActivity(intent);
                                 	
                             }

                           }  
                         }).create();  
           dialog.setCanceledOnTouchOutside(true);
           dialog.show();  
    }//to end the function of showSrcFeedDialog
    public void setBtpicPaint(int btid,int optype){
    	btId=btid;
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/set_btpic_paint.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&btid="+btid);
		url.append("&optype="+optype);
		// the url carries the login token, so only the request parameters are logged
		ServiceUtils.dout("setBtpicPaint btid:"+btid+" optype:"+optype);
		try {
			String result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("setBtpicPaint result:"+result);
			if(result!=null){
			    JSONObject resultObj = new JSONObject(result).getJSONObject("results");
				int authok = resultObj.getInt("success");
				if(authok==0){
					String errmsg = resultObj.getString("errmsg");
					// 4: request failed
					Message msg = Message.obtain(handler, 4, errmsg);
					handler.sendMessage(msg);
				}else{
					String successmsg = resultObj.getString("successmsg");
					// 101: picture paint state set
					Message msg = Message.obtain(handler, 101, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}//To the end of the class BottleDetailActivity

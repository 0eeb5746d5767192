package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.MenuDialog;
import java.util.ArrayList;

import org.json.JSONObject;

@TargetApi(8)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,View.OnClickListener,Handler.Callback {

	private BottleInfoEntry bottleInfoEntry;

	MenuDialog mdialog;

	private int btId;
	private int type;

	private int page;

	private Handler handler;

	private void showMoreMenu() {
		LinearLayout tabView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottle_more_menu, null);

		mdialog = new MenuDialog.Builder(BottleDetailActivity.this)
				.setTitle(R.string.system_info)
				.setContentView(tabView)
				.create();
		mdialog. setCanceledOnTouchOutside(true); 
	
	    TextView tv_detail = (TextView) tabView.findViewById(R.id.bt_check_bottle);
        TextView tv_comment = (TextView) tabView.findViewById(R.id.bt_comment);
        TextView tv_poke = (TextView) tabView.findViewById(R.id.bt_poke);
        TextView tv_copy = (TextView) tabView.findViewById(R.id.bt_copy);
        TextView tv_forward = (TextView) tabView.findViewById(R.id.bt_forward);
        TextView tv_recommend = (TextView) tabView.findViewById(R.id.bt_recommend);
        TextView bt_share_to_weixin_friend = (TextView) tabView.findViewById(R.id.bt_share_to_weixin_friend);
        TextView bt_share_to_weixin_circle = (TextView) tabView.findViewById(R.id.bt_share_to_weixin_circle);
        TextView bt_share_to_QQ = (TextView) tabView.findViewById(R.id.bt_share_to_QQ);
        TextView tv_drop = (TextView) tabView.findViewById(R.id.bt_drop);
        TextView tv_delete = (TextView) tabView.findViewById(R.id.bt_delete);
        TextView tv_report = (TextView) tabView.findViewById(R.id.bt_report);
        
 		if(type==1){
	      if (bottleInfoEntry.getBt_showaddress() == 1) {
      		tv_detail.setVisibility(View.VISIBLE);
				  tv_detail.setText(getString(R.string.bottle_txt_menu_location_detail));	
				}else{
      		tv_detail.setVisibility(View.GONE);
				}
	    }else{
      	tv_detail.setText(getString(R.string.bottle_txt_menu_bottle_detail));
		}
      		tv_detail.setOnClickListener(new View.OnClickListener() {
			 		@Override
					public void onClick(View paramView)
					{
			   		mdialog.dismiss();
				    if(type == 1){
				    	type = 2;
				    	page = 1;
		  			 	Intent intent_favor = new Intent(BottleDetailActivity.this, BottleDetailActivity.class);
						  intent_favor.putExtra("btid", btId);
						  intent_favor.putExtra("type", 2);
							startActivity(intent_favor);
					}else if(type == 2){
						type = 1;						
				    	page = 1;
		  			 	Intent intent_favor = new Intent(BottleDetailActivity.this, BottleDetailActivity.class);
						  intent_favor.putExtra("btid", btId);
						  intent_favor.putExtra("type", 1);
							startActivity(intent_favor);
					}

				}
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
					mdialog.dismiss();
				  type = 1;
			  	Intent intent_comment = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
			  	Bundle budle_comment = new Bundle();
		  		budle_comment.putString("from_type", "reply_bt");
		  		budle_comment.putInt("bttype_id", btId);	
			  	intent_comment.putExtras(budle_comment);
			  	startActivityForResult(intent_comment, 0);
				}
				});
        if(AppContext.getInstance().getLogin_uid() != bottleInfoEntry.getBt_uid()){
        	tv_poke.setVisibility(View.VISIBLE);
        	tv_poke.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    	    		mdialog.dismiss();
    	    		type = 1;
            Intent pokeintent = new Intent(BottleDetailActivity.this,PokeActivity.class);
            pokeintent.putExtra("type", 1);
            pokeintent.putExtra("objid", btId);
            pokeintent.putExtra("return_type", BottleDetailActivity.class.getSimpleName());
            startActivity(pokeintent);
    			}
    				});
        }else{
        	tv_poke.setVisibility(View.GONE);
        	
        }
        if(bottleInfoEntry.getBt_allow_spread() == 1 ){
        	tv_forward.setVisibility(View.VISIBLE);
        	tv_forward.setOnClickListener(new View.OnClickListener() {
		  			public void onClick(View paramView) {			
						mdialog.dismiss();
						Intent intent_chooseMessage = new Intent(BottleDetailActivity.this, ChooseFriendActivity.class);
					  Bundle budle_chooseMessage = new Bundle();
					  budle_chooseMessage.putInt("choose_friend_type", 4);
						budle_chooseMessage.putInt("bttype_id",btId);
						budle_chooseMessage.putString("return_type",BottleDetailActivity.class.getSimpleName());	
						intent_chooseMessage.putExtras(budle_chooseMessage);
						startActivity(intent_chooseMessage);
					
					}
        		});
        }else{
        	tv_forward.setVisibility(View.GONE);
        }
        if(bottleInfoEntry.getBt_copy_enable() == 1 ){
        	tv_copy.setVisibility(View.VISIBLE);
        	tv_copy.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {			
							mdialog.dismiss();
							Intent intent_copymanual = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
						  Bundle budle_copymanual = new Bundle();
			  	    budle_copymanual.putString("from_type", "copymanual_bt");
						budle_copymanual.putInt("bttype_id",btId);
						intent_copymanual.putExtras(budle_copymanual);
						startActivityForResult(intent_copymanual, 0);				
					}
        		});
        }else{
        	tv_copy.setVisibility(View.GONE);
        }

        if(bottleInfoEntry.getBt_allow_spread() == 1 ){
            tv_recommend.setVisibility(View.VISIBLE);
            tv_recommend.setOnClickListener(new View.OnClickListener() {
				    	public void onClick(View paramView) {
							mdialog.dismiss();
							Intent intent_moreTrans = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
						  Bundle budle_moreTrans = new Bundle();
						  budle_moreTrans.putString("from_type", "transmit_bt");
						  budle_moreTrans.putInt("bttype_id",btId);
						  intent_moreTrans.putExtras(budle_moreTrans);
							startActivityForResult(intent_moreTrans, 0);				
							}
        				});

            bt_share_to_weixin_friend.setVisibility(View.VISIBLE);
            bt_share_to_weixin_circle.setVisibility(View.VISIBLE);
            bt_share_to_QQ.setVisibility(View.VISIBLE);
            
            bt_share_to_weixin_friend.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
      		  		mdialog.dismiss();
      		  		if (!TextUtils.isEmpty(bottleInfoEntry.getBt_smallpic())) {
      		  			ImageSize targetSize = new ImageSize(180, 180);
      		  			String memoryCacheKey = MemoryCacheUtil.generateKey(bottleInfoEntry.getBt_smallpic(), targetSize);
      		  			Bitmap bmp = (Bitmap) imageLoader.getMemoryCache().get(memoryCacheKey);
      		  			byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 100, 100));
      		  			String url = "http://203.0.113.10/weixin_bottle.php?u="+bottleInfoEntry.getBt_uid()+"&b="+btId+"&fu="+AppContext.getInstance().getLogin_uid();
      					shareToWeixinFriend(tempBytes, bottleInfoEntry.getForward_title(),bottleInfoEntry.getForward_desc(),url,0);
      		  		}
      			}
            });

            bt_share_to_weixin_circle.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
      		  		mdialog.dismiss();
      		  		if (!TextUtils.isEmpty(bottleInfoEntry.getBt_smallpic())) {
      		  			ImageSize targetSize = new ImageSize(180, 180);
      		  			String memoryCacheKey = MemoryCacheUtil.generateKey(bottleInfoEntry.getBt_smallpic(), targetSize);
      		  			Bitmap bmp = (Bitmap) imageLoader.getMemoryCache().get(memoryCacheKey);
      		  			byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 100, 100));

      		  			String url = "http://203.0.113.10/weixin_bottle.php?u="+bottleInfoEntry.getBt_uid()+"&b="+btId+"&fu="+AppContext.getInstance().getLogin_uid();
      					shareToWeixinFriend(tempBytes, bottleInfoEntry.getForward_title(),bottleInfoEntry.getForward_desc(),url,1);
      		  		}
      			}
            });
            bt_share_to_QQ.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
      		  		mdialog.dismiss();
	
      		  			String url = "http://203.0.113.10/weixin_bottle.php?u="+bottleInfoEntry.getBt_uid()+"&b="+btId+"&fu="+AppContext.getInstance().getLogin_uid();
      					shareToQQ(bottleInfoEntry.getForward_title(),bottleInfoEntry.getForward_desc(),url,bottleInfoEntry.getBt_smallpic());
      
      			}
            });
        }else{
            tv_recommend.setVisibility(View.GONE);
        }

			if(bottleInfoEntry.getBt_drop_enable() == 1 ){
        	tv_drop.setVisibility(View.GONE);
        	tv_drop.setOnClickListener(new View.OnClickListener() {
		  			public void onClick(View paramView) {			
						mdialog.dismiss();
						MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);	
						
						final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
						.setMessage(getString(R.string.bottle_txt_drop_bottle_tips))
						.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 23, "", null);
							}
						})
						.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
			
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
				}
        	});
        }else{
        	tv_drop.setVisibility(View.GONE);
        }
		    
        if(bottleInfoEntry.getBt_delete_enable() == 1 ){
        	tv_delete.setVisibility(View.GONE);
        	tv_delete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {			
						mdialog.dismiss();
						MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);		
						final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
						.setMessage(getString(R.string.bottle_txt_delete_bottle_tips))
						.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 25, "", null);
							}
						})
						.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
			
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} 
        		});
        }else{
        	tv_delete.setVisibility(View.GONE);}
		    
			if(bottleInfoEntry.getBt_report_enable() == 1 ){
        	tv_report.setVisibility(View.GONE);
        	tv_report.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {			
						mdialog.dismiss();
						MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);		
						final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
						.setMessage(getString(R.string.bottle_txt_report_and_delete_bottle_tips))
						.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();			
								//举报类型
								chooseReportAction(0);
							}
						})
						.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
			
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} 
        		});
        }else{
        	tv_report.setVisibility(View.GONE);}
		    
        mdialog.show();
  }
	/**
	 * 选择举报的操作类型
	 */
	private void chooseReportAction(final int objtype) {
		
		Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
		
		ReportTypeTable reTable = new ReportTypeTable();
		final ArrayList<ReportTypes> reportlList = reTable.getBottleNetTypes();
		String[] choices = new String[reportlList.size()];
		for(int i = 0 ; i< reportlList.size(); i++){
			choices[i] = reportlList.get(i).getReporttype_name();
		}
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(choices, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {				
					dialog.dismiss();
					if(objtype == 0){
					 UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 26, "", reportlList.get(whichButton).getReporttypeid());
					}else if(objtype == 1) {
					 UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 28, "", reportlList.get(whichButton).getReporttypeid());
					  }
				}
		})
		.create();
			
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void favorBottleOperation(final int btId,final int optype){
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&type="+0);
		url.append("&optype="+optype);
		url.append("&objid="+btId);
		// the login token is left out of the log
		ServiceUtils.dout("favorBottleOperation url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
		try {
			String results = HttpUtils.doGet(url.toString());
			
			ServiceUtils.dout("favorBottleOperation result:"+ results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(22, successmsg);// 请求成功并提示
					handler.sendMessage(message);
				}	else {
					Message message = handler.obtainMessage(14, errmsg);// 请求失败并提示
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void dropBottle(final int btId){
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/discard_bt.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&btid="+btId);
		// the login token is left out of the log
		ServiceUtils.dout("dropBottle url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
		try {
			String results = HttpUtils.doGet(url.toString());
			
			ServiceUtils.dout("dropBottle result:"+ results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(23, successmsg);// 请求成功并提示
					handler.sendMessage(message);
				}	else {
					Message message = handler.obtainMessage(24, errmsg);// 请求失败并提示
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}
	
	private void deleteBottle(final int btId){
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/delete_bt.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&btid="+btId);
		// the login token is left out of the log
		ServiceUtils.dout("dropBottle url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
		try {
			String results = HttpUtils.doGet(url.toString());
			
			ServiceUtils.dout("dropBottle result:"+ results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(23, successmsg);// 请求成功并提示
					handler.sendMessage(message);
				}	else {
					Message message = handler.obtainMessage(24, errmsg);// 请求失败并提示
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

}

package com.veldatra.bottle.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.ExFeedPicEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.MenuDialog;

import org.json.JSONObject;

public class ExchangePicDetailActivity extends BasicActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {

	public int exsid;

	private int ouid, picid;

	MenuDialog menuDialog;

	private CustomPopupWindow mLikePopview;
	private int page;
	private Handler handler;

	private enum Status {
		exchange_pic_feed, exchange_pic_feed_my_allowtuya_and_not_enabletuya, exchange_pic_feed_my_allowtuya_and_enabletuya, exchange_pic_feed_other, exchange_pic_feed_other_allowtuya
	}

	public void doLikePhoto(int picid, int ouid, int exsid) {
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 10, "", null);
	}

	public void doInvisiblePicex(int ouid, int exsid) {
		this.ouid = ouid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 2, "", null);
	}

	private void invisiblePicex(int ouid) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/invisible_picex.json");
		url.append("?clitype=" + 2);
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);

		// the login token is masked before logging
		ServiceUtils.dout("invisiblePicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("invisiblePicex result:" + results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				Message message = null;
				if (success == 1) {
					message = handler.obtainMessage(2, successmsg);
					handler.sendMessage(message);
				} else {
					message = handler.obtainMessage(3, errmsg);
					handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("need_refresh", false)) {
			page = 1;
            UICore.eventTask(this, this, 8, "", null);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;

		case R.id.notice_bottom_layout:
			doFeedsAction();
			break;
		case R.id.iv_unlike:
			mLikePopview.dismiss();
			UICore.eventTask(ExchangePicDetailActivity.this, ExchangePicDetailActivity.this, 9, "", null);
			break;
		case R.id.iv_like:
			mLikePopview.dismiss();
			UICore.eventTask(ExchangePicDetailActivity.this, ExchangePicDetailActivity.this, 10, "", null);
			break;
		}
	}

	public void doPhotoAction(final int ouid, final ExFeedPicEntry exfeedEntry, Status status, final int exsid) {
		String[] choices = null;
		MenuDialog.Builder builder = new MenuDialog.Builder(this);
		switch (status) {
		case exchange_pic_feed:
			if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed);
			}
			menuDialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						break;
					}
				}
			}).create();
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;
		case exchange_pic_feed_other_allowtuya:
			if (exfeedEntry.getExfeed_delete_enable() == 1 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya_and_delete_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya);
			}
			ListAdapter adapter = new PhotoActionAdapter(choices);
			menuDialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
			builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					switch (position) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes((Bitmap) imageLoader.getMemoryCache().get(exfeedEntry.getExfeed_pic()));

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(ExchangePicDetailActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", exfeedEntry.getExfeed_pic_big());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						bigPicIntent.putExtra("paintType", "paint_picex");
						bigPicIntent.putExtra("ouid", exfeedEntry.getExfeed_uid());
						bigPicIntent.putExtra("picid", exfeedEntry.getExfeed_picid());
						bigPicIntent.putExtra("return_type", ExchangePicDetailActivity.class.getSimpleName());
						bigPicIntent.putExtra("isToDraw", true);
						startActivity(bigPicIntent);
						break;
					case 3:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 4:
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);
						} else {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 5:
						do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);

						break;
					}
				}
			});
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();

			break;
		case exchange_pic_feed_my_allowtuya_and_enabletuya:
			if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_enabletuya_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_enabletuya);
			}
			adapter = new PhotoActionAdapter(choices);
			menuDialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
			builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					switch (position) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes((Bitmap) imageLoader.getMemoryCache().get(exfeedEntry.getExfeed_pic()));

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(ExchangePicDetailActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", exfeedEntry.getExfeed_pic_big());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						bigPicIntent.putExtra("paintType", "paint_picex");
						bigPicIntent.putExtra("ouid", ouid);
						bigPicIntent.putExtra("picid", exfeedEntry.getExfeed_picid());
						bigPicIntent.putExtra("return_type", ExchangePicDetailActivity.class.getSimpleName());
						bigPicIntent.putExtra("isToDraw", true);
						startActivity(bigPicIntent);
						break;
					case 3:
						doExpicPaint(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						break;
					case 4:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						break;
					}
				}
			});
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;
		case exchange_pic_feed_my_allowtuya_and_not_enabletuya:
			if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_not_enabletuya_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_not_enabletuya);
			}
			adapter = new PhotoActionAdapter(choices);
			menuDialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
			builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					switch (position) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes((Bitmap) imageLoader.getMemoryCache().get(exfeedEntry.getExfeed_pic()));

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(ExchangePicDetailActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", exfeedEntry.getExfeed_pic_big());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						bigPicIntent.putExtra("paintType", "paint_picex");
						bigPicIntent.putExtra("ouid", ouid);
						bigPicIntent.putExtra("picid", exfeedEntry.getExfeed_picid());
						bigPicIntent.putExtra("return_type", ExchangePicDetailActivity.class.getSimpleName());
						bigPicIntent.putExtra("isToDraw", true);
						startActivity(bigPicIntent);
						break;
					case 3:
						doExpicPaint(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);
						break;
					case 4:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						break;
					}
				}
			});
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;
		case exchange_pic_feed_other:
			if (exfeedEntry.getExfeed_delete_enable() == 1 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_and_delete_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other);
			}
			menuDialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 3:
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);
						} else {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 4:
						do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);

						break;
					}
				}
			}).create();

			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
		}
	}
}

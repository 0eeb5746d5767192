package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.BottleFeedListEntry;
import com.veldatra.bottle.domain.BottleFeedLocationEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 漂流瓶详情
 */
@TargetApi(Build.VERSION_CODES.FROYO) public class BottleDetailActivity extends BasicActivity implements BasicUIEvent, View.OnClickListener, Handler.Callback {

        private static final String TAG = BottleDetailActivity.class.getSimpleName();
        
        private List<BottleFeedLocationEntry> mLocationEntries;

        private Uri fileUri;
        private RelativeLayout rl_bottle_content_photo;
        private ImageView iv_photo;
        private int page;
        private LinearLayout mFeedCommentContent;
        private String location;

        //显示评论图片/涂鸦的选择对话框
        private void showCommentPicFeedDialog(final BottleFeedListEntry message){
			// Item 0 opens the comment picture and item 1 opens the doodle ("tuya"). The click
			// handler relies on this order.
			String[] items = new String[2];
			items[0] = TextUtil.R("bottle_txt_feed_comment_pic");
			items[1] = TextUtil.R("bottle_txt_feed_comment_tuya");
			// The light theme wrapper gives the menu a light style regardless of the activity's
			// own theme.
			Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
			MenuDialog menuDialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(items, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					if(arg1==0){
						byte[] photo = null;
						try{
							// The thumbnail is taken from the memory cache by the small picture's
							// URL. On a cache miss or conversion failure, the exception is only
							// printed and photo stays null, but the detail screen still opens.
							Bitmap bm = (Bitmap) imageLoader.getMemoryCache().get(message.getFeed_commentpic());
							photo = ServiceUtils.BitmapTobytes(bm);
						} catch(Exception e){
							e.printStackTrace();
						}
						Intent intent = new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
						intent.putExtra("pic_big", message.getFeed_commentpic_big());
						intent.putExtra("thumbnail", photo);
						startActivity(intent);
					} else{
						Intent intent = new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
						// The doodle opens as the large picture with no thumbnail extra.
						intent.putExtra("pic_big", message.getFeed_commentpic_tuya());
						startActivity(intent);
					}	
				}
			}).create();				
			// Tapping outside the menu dismisses it without choosing either item.
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();             
		}

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
                super.onActivityResult(requestCode, resultCode, intent);
                // Runs before the result-code check, so any returning screen that sets
                // "need_refresh" reloads from the first page, even when it was cancelled.
                if (intent != null && intent.getBooleanExtra("need_refresh", false)) {
                        page = 1;
                        // Event 0 is the reload, with no extra argument; page must be reset to 1
                        // before it is queued.
                        UICore.eventTask(this, this, 0, "", null);
                }
                // -1: RESULT_OK, 0: RESULT_CANCELED
                if (resultCode == -1) {
                        switch (requestCode) {
                        case 100:
                                // Scan the output file while its path is still known, because the
                                // field is cleared a few lines below.
                                updateMedia(mOutputFilePath);
                                loadAsync(intent.getData());
                                // The session is deleted and both fields are cleared once the
                                // edited image is back, so onSaveCompleted will not offer hi-res
                                // processing for it afterwards.
                                if (mSessionId != null) {
                                        deleteSession(mSessionId);
                                }
                                mSessionId = null;
                                mOutputFilePath = null;
                                break;
                        default:
                                break;
                        }
                } else if (resultCode == 0) {
                        switch (requestCode) {
                        // On cancel, nothing was kept, so the session row and any half-written
                        // output file are removed.
                        case 100:
                                if (mSessionId != null) {
                                        deleteSession(mSessionId);
                                }
                                if (mOutputFilePath != null) {
                                        deleteFileNoThrow(mOutputFilePath);
                                        mOutputFilePath = null;
                                }
                                break;
                        default:
                                break;
                        }
                }
        }

        // 回收旧图片后异步加载新图片
        private void loadAsync(final Uri uri) {
                Log.i(TAG, "loadAsync: " + uri);

                // The old bitmap is recycled by hand to free its memory before the new one loads.
                // The view is emptied right after, on the same thread, so it never draws the
                // recycled bitmap.
                Drawable toRecycle = iv_photo.getDrawable();
                if (toRecycle != null && toRecycle instanceof BitmapDrawable) {
                        if (((BitmapDrawable) iv_photo.getDrawable()).getBitmap() != null) {
                                ((BitmapDrawable) iv_photo.getDrawable()).getBitmap().recycle();
                        }
                }
                iv_photo.setImageDrawable(null);
                // fileUri stays null until setImageURI shows a new bitmap, so a non-null value
                // always matches what is on screen.
                fileUri = null;

                DownloadAsync task = new DownloadAsync();
                task.execute(uri);
        }

        // --------------------------------------------------------------------------------------------
        // Drawing
        // --------------------------------------------------------------------------------------------
        
        String mOutputFilePath;
        private void processHD(String session_id) {
                Log.i(TAG, "processHD: " + session_id);
                
                // The destination is created before the session is read. createNewFile returns
                // false when the file already exists, and that is treated as a failure, so an
                // existing file is never overwritten.
                File dstFile = Utility.getNextFileName();
                try {
                        if ( ( dstFile == null ) || !dstFile.createNewFile() ) {
                                Log.e(TAG, "Failed to create a new file");
                                return;
                        }
                } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                        Toast.makeText(BottleDetailActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        return;
                }
                
                String errorMessage = null;
                FeatherContentProvider.SessionsDbColumns.Session session = null;
                Uri session_uri = FeatherContentProvider.SessionsDbColumns.getContentUri(session_id);
                Cursor cursor = getContentResolver().query(session_uri, null, null, null, null );
                if (null != cursor) {
                        // The session cursor is only needed to build the Session object and is
                        // closed here. The actions cursor below is handed open to HDAsyncTask
                        // instead.
                        session = FeatherContentProvider.SessionsDbColumns.Session.Create(cursor);
                        cursor.close();
                } 
                
                if (session != null) {
                        Log.d(TAG, "session.id: " + session.id);
                        Log.d(TAG, "session.name: " + session.session);
                        Log.d(TAG, "session.ctime: " + session.ctime);
                        Log.d(TAG, "session.file_name: " + session.file_name);

                        Uri actions_uri = FeatherContentProvider.ActionsDbColumns.getContentUri(session.session);
                        cursor = getContentResolver().query(actions_uri, null, null, null, null);
                        if ( null != cursor ) {
                                
                                // The source is the file named in the session, the target is the
                                // new file, and the session id goes along with them.
                                HDAsyncTask async = new HDAsyncTask(Uri.parse(session.file_name), dstFile.getAbsolutePath(), session_id);
                                async.execute(cursor);
                                
                        } else {
                                errorMessage = "Failed to retrieve the list of actions!";
                        }
                        
                } else {
                        errorMessage = "Failed to retrieve the session informations";
                }

                // Both failure paths end here with a long toast. The empty file created above is
                // left in place.
                if (errorMessage != null) {
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
        }
        
        private String mSessionId;
        private void onSaveCompleted(final String info) {
                // The dialog is shown only while an edit session id is held. With no session,
                // nothing happens.
                if (mSessionId != null) {
                        
                        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        if( mSessionId != null ) {
                                                processHD(mSessionId);
                                        }
                                        // mSessionId is cleared whichever button is pressed, so
                                        // the same session can never be processed or deleted
                                        // twice.
                                        mSessionId = null;
                                }
                        };
                        
                        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        if ( mSessionId != null ) {
                                                deleteSession(mSessionId);
                                                
                                        }
                                        if ( !isFinishing() ) {
                                                dialog.dismiss();
                                        }
                                        mSessionId = null;
                                }
                        };
                        
                        // The dialog cannot be cancelled, so the user must answer yes (hi-res
                        // processing) or no (session deletion). One of the two listeners always
                        // runs.
                        Dialog dialog = new AlertDialog.Builder(this)
                          .setTitle("HiRes")
                          .setMessage("A low-resolution image was created. Do you want to save the hi-res image too?")
                          .setPositiveButton(android.R.string.yes, posListener)
                          .setNegativeButton(android.R.string.no, negListener)
                          .setCancelable(false)
                          .create();
                        
                        dialog.show();
                }
        }
        
        private boolean setImageURI(final Uri uri, final Bitmap bitmap) {
                // The bitmap must be non-null; it is dereferenced here for logging before it is
                // displayed.
                Log.d(TAG, "image size: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                iv_photo.setImageBitmap(bitmap);
                // The background is cleared so the placeholder does not show behind the loaded
                // photo.
                iv_photo.setBackgroundDrawable(null);
                fileUri = uri;
                return true;
        }
        
        /**
         * 通知图库更新
         */
        private void updateMedia(String filename) {
                Log.i(TAG, "updateMedia: " + filename);
                // Tells the media scanner about the new file so it appears in the gallery. No MIME
                // type or completion callback is passed.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filename }, null, null);
        }

        /**
         * 删除指定文件，路径为空时直接返回false
         */
        private boolean deleteFileNoThrow(String filePath) {
                File f;
                boolean status = false;
                try {
                        // new File(null) throws NullPointerException, which is caught so a null
                        // path returns false. A file that does not exist also returns false.
                        f = new File(filePath);
                } catch (NullPointerException e) {
                        return status;
                }
                if (f.exists()) {
                        status = f.delete();
                }
                return status;

        }
        
        private void deleteSession(String session) {
                // Removes the session row for this id from the image editor's content provider.
                Uri uri = FeatherContentProvider.SessionsDbColumns.getContentUri(session);
                getContentResolver().delete(uri, null, null);
        }

        /**
         * 显示漂流瓶位置动态列表
         */
        private void setFeedLocationLayout(List<BottleFeedLocationEntry> mLocationEntries) {

                // The container is cleared before the empty check, so a null or empty list leaves
                // no stale rows behind.
                if (null != mFeedCommentContent) {
                        mFeedCommentContent.removeAllViews();
                }
                if (null == mLocationEntries || mLocationEntries.size() <= 0) {
                        return;
                }
                for (int i = 0; i < mLocationEntries.size(); i++) {
                        final BottleFeedLocationEntry message = mLocationEntries.get(i);

                        // Each location entry reuses the comment row layout. The reply, prohibit,
                        // report, delete and photo parts are hidden because a location entry has
                        // none of them.
                        View commentItem = LayoutInflater.from(this).inflate(R.layout.bottle_comment_list_detail_item, null);
                        RelativeLayout commentItemLayout = (RelativeLayout) commentItem.findViewById(R.id.feed_item_comment);
                        //头像
                        ImageView mAuthorView = (ImageView) commentItem.findViewById(R.id.comment_profile_photo);
                        //动态图标
                        ImageView mLink = (ImageView) commentItem.findViewById(R.id.iv_feed_comment_white);
                        // The gray feed icon marks these rows as location updates.
                        mLink.setImageResource(R.drawable.feed_gray);
                        mLink.setVisibility(View.VISIBLE);
                        //内容
                        TextView mfeedContent = (TextView) commentItem.findViewById(R.id.tv_comment_feed_content);
                        //回复内容
                        TextView mfeedReplyComment = (TextView) commentItem.findViewById(R.id.tv_comment_feed_reply);
                        //时间
                        TextView mfeedTime = (TextView) commentItem.findViewById(R.id.tv_comment_feed_time);
                        mfeedReplyComment.setVisibility(View.GONE);
                        //回复按钮
                        Button feed_reply_comment = (Button) commentItem.findViewById(R.id.feed_reply_comment);
                        feed_reply_comment.setVisibility(View.GONE);
                        //禁止查看
                        Button feed_prohibit_look = (Button) commentItem.findViewById(R.id.feed_prohibit_look);
                        feed_prohibit_look.setVisibility(View.GONE);
                        //举报
                        Button feed_report_comment = (Button) commentItem.findViewById(R.id.feed_report_comment);
                        feed_report_comment.setVisibility(View.GONE);
                        //删除
                        Button feed_delete_comment = (Button) commentItem.findViewById(R.id.feed_delete_comment);
                        feed_delete_comment.setVisibility(View.GONE);
                        //图片容器
                        RelativeLayout comment_content_photo = (RelativeLayout) commentItem.findViewById(R.id.rl_bottle_content_photo);
                        comment_content_photo.setVisibility(View.GONE);
                        
                        // 设置和绑定头像
                        imageLoader.displayImage(message.getFeed_avatar(), mAuthorView, Utility.getOptions_avatar(),
                                        Utility.getImageLoadingListenerInstance());

                        mAuthorView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        // Tapping another user's avatar opens a poke/profile menu.
                                        // Tapping your own avatar goes straight to your own space.
                                        if (message.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
                                                Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
                                                String[] items = new String[2];
                                                items[0] = getString(R.string.user_space_poke);
                                                // String.valueOf keeps a null nickname from
                                                // throwing; it shows as the text "null" followed by
                                                // the space label.
                                                items[1] = new StringBuilder(String.valueOf(message.getFeed_nickname())).append(
                                                                getString(R.string.user_info_space)).toString();
                                                final MenuDialog menuDialog; 
                                                ListAdapter listAdapter = new MenuAdapter(items);

                                                MenuDialog.Builder builder = new MenuDialog.Builder(BottleDetailActivity.this);
                                                menuDialog = builder.setTitle(R.string.system_info).setItems(listAdapter).create();
                                                builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                                menuDialog.dismiss();
                                                                if (i == 0) {
                                                                        Intent intent = new Intent(BottleDetailActivity.this, PokeActivity.class);
                                                                        // Type 0 with objid set to the user id pokes that
                                                                        // user.
                                                                        intent.putExtra("type", 0);
                                                                        intent.putExtra("objid", message.getFeed_uid());
                                                                        startActivity(intent);                                                        
                                                                } else {
                                                                        Intent intent = new Intent(BottleDetailActivity.this,
                                                                                        UserSpaceActivity.class);
                                                                        intent.putExtra("ouid", message.getFeed_uid());
                                                                        startActivity(intent);
                                                                }
                                                        }
                                                });
                                                menuDialog.setCanceledOnTouchOutside(true);
                                                menuDialog.show();                                                     
                                        } else {
                                                Intent intent = new Intent(BottleDetailActivity.this, UserSpaceActivity.class);
                                                intent.putExtra("ouid", message.getFeed_uid());
                                                startActivity(intent);                                                  
                                        }
                                }                               
                        });

                        // 根据login_uid 判断是否显示红色

                        String strNickName = "";
                        String strTime = "";
                        String strLocation = "";
                        String strContent = "";

                        // Other users' nicknames are red (#DA4A37) and the logged-in user's own
                        // are blue (#3F99D8). An empty nickname adds no markup at all.
                        if (message.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
                                if (null != message.getFeed_nickname() && message.getFeed_nickname().length() > 0) {
                                        strNickName = "<font color='#DA4A37'>" + message.getFeed_nickname() + "</font>";
                                }
                        } else {
                                if (null != message.getFeed_nickname() && message.getFeed_nickname().length() > 0) {
                                        strNickName = "<font color='#3F99D8'>" + message.getFeed_nickname() + "</font>";
                                }
                        }

                        if (null != message.getFeed_time() && message.getFeed_time().length() > 0) {
                                // Time is prefixed with " #" and location with " @". For example,
                                // time "10:00" and location "Park" render as " #10:00 @Park" in
                                // gray.
                                strTime = "<font color='#666666'> #"  + message.getFeed_time() + "</font>";
                        }

                        // A location made only of whitespace counts as absent. That also keeps the
                        // click handler below from being attached.
                        if (null != message.getFeed_location() && message.getFeed_location().trim().length() > 0) {
                                strLocation = "<font color='#666666'> @" + message.getFeed_location() + "</font>";
                        }

                        // Entries flagged new (feed_isnew == 1) show their content in red.
                        if (message.getFeed_isnew() == 1) {
                                strContent = "<font color='#DA4A37'>"
                                                + TextUtil.htmlEncode(TextUtil.ToDBC(message.getFeed_content()))
                                                + "</font>";
                        } else {
                                // Content is converted to half-width characters and then
                                // HTML-encoded, so markup characters in it display literally
                                // through Html.fromHtml.
                                strContent = TextUtil.htmlEncode(TextUtil.ToDBC(message.getFeed_content()));
                        }

                        // The nickname markup is joined to the content by one space, then the
                        // whole string is parsed as HTML.
                        mfeedContent.setText(Html.fromHtml(strNickName + " " + strContent));
                        mfeedTime.setText(Html.fromHtml(strTime + strLocation));

                        // The location menu is attached only when a location string was built, so
                        // a row without a location ignores taps on its time line.
                        if (!TextUtils.isEmpty(strLocation)) {
                                final String locationText = strLocation;
                                mfeedTime.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                                if (locationText.length() > 0) {
                                                        // A delete-enabled location (location_delete_enable
                                                        // == 1) gets a second "clear" option. Otherwise the
                                                        // menu offers only the map.
                                                        if (message.getLocation_delete_enable() == 1) {
                                                                Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
                                                                String[] items = new String[2];
                                                                items[0] = getString(R.string.bottle_txt_check_location);
                                                                items[1] = getString(R.string.bottle_txt_clean_location);
                                                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                                                final MenuDialog menuDialog = builder.setTitle(R.string.system_info).setItems(items,new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                                                arg0.dismiss();
                                                                                if(arg1 == 0){
                                                                                        Intent intent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
                                                                                        intent.putExtra("longitude", message.getFeed_lng());
                                                                                        // The extra key is spelled "latidute"; any reader of
                                                                                        // this intent must use that exact string.
                                                                                        intent.putExtra("latidute", message.getFeed_lat());
                                                                                        intent.putExtra("location", message.getFeed_location());
                                                                                        startActivity(intent);
                                                                                }else{
                                                                                        // Event 19 clears this location; its object id is
                                                                                        // passed as an Integer.
                                                                                        UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 19, "", Integer.valueOf(message.getLocation_objid()));
                                                                                }
                                                                        }
                                                                }).create();                                                                    
                                                                menuDialog.setCanceledOnTouchOutside(true);
                                                                menuDialog.show();                                                             
                                                        } else {
                                                                Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
                                                                String[] items = new String[1];
                                                                items[0] = getString(R.string.bottle_txt_check_location);
                                                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                                                final MenuDialog menuDialog = builder.setTitle(R.string.system_info).setItems(items,new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                                                arg0.dismiss();
                                                                                if(arg1 == 0){
                                                                                        Intent intent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
                                                                                        intent.putExtra("longitude", message.getFeed_lng());
                                                                                        intent.putExtra("latidute", message.getFeed_lat());
                                                                                        intent.putExtra("location", message.getFeed_location());
                                                                                        startActivity(intent);
                                                                                }
                                                                        }
                                                                }).create();                                                                    
                                                                menuDialog.setCanceledOnTouchOutside(true);
                                                                menuDialog.show();                                                             
                                                        }
                                                }
                                        }
                                });
                        }
                        mFeedCommentContent.addView(commentItem);
                        // The container is invalidated after each row is added so it redraws with
                        // the new row.
                        mFeedCommentContent.invalidate();
                }

        }
        

}

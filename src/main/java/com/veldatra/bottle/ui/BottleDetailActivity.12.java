package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.library.media.ExifInterfaceWrapper;
import com.aviary.android.feather.library.moa.MoaHD;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.IOUtils;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.aviary.android.feather.library.utils.SystemUtils;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class BottleDetailActivity extends BasicActivity implements
        BasicUIEvent, View.OnClickListener, Handler.Callback {

    private static final String TAG = BottleDetailActivity.class
            .getSimpleName();



    private IWXAPI api;

    int imageHeight;
    int imageWidth;

    private QQShare mQQShare;

    private String message_content;
    private String message_avatar;

    private int newMessageCount;
    private int newNoticeCount;
    private int newBottleFeedCount;
    private int newExchangeFeedCount;
    private int newPicFeedCount;
    private int newMaybeKownCount;
    private int new_task_count;

    private Handler handler;

    private void set_btpic_personal(int btid, int commentid, int optype) {

        StringBuffer url = new StringBuffer(
                "http://203.0.113.10/openapi/set_btpic_personal.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btid);
        url.append("&commentid=" + commentid);
        url.append("&optype=" + optype);

        // the login token is masked in the log
        ServiceUtils.dout("set_btpic_personal url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("set_btpic_personal result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(
                            22, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportBottle(int btId, int report_type, int objtype) {
        StringBuffer url = new StringBuffer(
                "http://203.0.113.10/openapi/report_op.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&report_type=" + report_type);
        url.append("&objtype=" + objtype);
        url.append("&objid=" + btId);

        ServiceUtils.dout("reportBottle url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("reportBottle result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    if (objtype == 0) {
                        Message message = handler.obtainMessage(
                                106, successmsg);
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage(
                                22, successmsg);
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invisibleBottle(int btId, int ouid) {
        StringBuffer url = new StringBuffer(
                "http://203.0.113.10/openapi/invisible_bt.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&btid=" + btId);

        ServiceUtils.dout("invisibleBottle url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("invisibleBottle result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(
                            22, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteBtcomment(int commentid) {
        StringBuffer url = new StringBuffer(
                "http://203.0.113.10/openapi/delete_btcomment.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&commentid=" + commentid);

        ServiceUtils.dout("deleteBtcomment url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("deleteBtcomment result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(
                            22, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareToWeixinFriend(byte[] image, String title,
                                    String description, String url, int scene) {

        try {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.thumbData = image;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }


    public void shareToQQ(String title, String description, String url, String pic_url) {
        final Bundle bundle = new Bundle();
        // 这条分享消息被好友点击后的跳转URL。
        bundle.putString("targetUrl", url);
        // 分享的标题。
        bundle.putString("title", title);
        // 分享的图片URL
        bundle.putString("imageUrl", pic_url);
        // 分享的消息摘要
        bundle.putString("summary", description);
        // 应用名称
        bundle.putString("appName", "YOUR_QQ_APP_ID");
        mQQShare.shareToQQ(BottleDetailActivity.this, bundle, new IUiListener() {
            @Override
            public void onCancel() {
                ServiceUtils.dout("tencent onCancel");
            }

            @Override
            public void onComplete(Object response) {
                ServiceUtils.dout("tencent onComplete");
            }

            @Override
            public void onError(UiError e) {
                ServiceUtils.dout("onError: " + e.errorMessage, "e");
            }
        });

    }

    class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements
            DialogInterface.OnCancelListener {

        ProgressDialog mProgress;
        private Uri mUri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(BottleDetailActivity.this);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(true);
            mProgress.setMessage("Loading image...");
            mProgress.setOnCancelListener(this);
            mProgress.show();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            mUri = params[0];
            ImageLoader.ImageSizes sizes = new ImageLoader.ImageSizes();
            return DecodeUtils.decode(BottleDetailActivity.this, mUri,
                    imageWidth, imageHeight, sizes);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mProgress.getWindow() != null)
                mProgress.dismiss();

            if (result != null) {
                setImageURI(mUri, result);
            } else {
                Toast.makeText(BottleDetailActivity.this,
                        "Failed to load image " + mUri, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Log.i(TAG, "onProgressCancel");
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled");
        }
    };


    public class PushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                newBottleFeedCount = bundle.getInt("bottle_feed_count");
                newExchangeFeedCount = bundle.getInt("exchange_feed_count");
                newPicFeedCount = bundle.getInt("new_picfeed_count");
                newMessageCount = bundle.getInt("message_count");
                newNoticeCount = bundle.getInt("notice_count");
                message_content = bundle.getString("message_content");
                message_avatar = bundle.getString("message_avatar");
                newMaybeKownCount = bundle.getInt("maybe_kown_count");
                new_task_count = bundle.getInt("new_task_count");
                pushNoticeUpdateUI();
            }
        }

    }

    public class GridLikeAdapter extends BaseAdapter {

        // 上下文
        private Context context;
        // 图片数据
        private List<BottleLikeEntry> arrayList;


        // 构造方法
        public GridLikeAdapter(Context context, List<BottleLikeEntry> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (arrayList != null && arrayList.size() > 0)
                count = arrayList.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            BottleLikeEntry entry = null;
            if (arrayList != null && arrayList.size() > 0)
                entry = arrayList.get(position);

            return entry;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.bottle_like_avatar_listitem, null);

                holder.mheadView = (ImageView) convertView
                        .findViewById(R.id.head_photo);
                holder.mLikeView = (ImageView) convertView.findViewById(R.id.like_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BottleLikeEntry item = (BottleLikeEntry) getItem(position);
            imageLoader.displayImage(item.getLike_avatar(), holder.mheadView,
                    Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
            switch (item.getLike_type()) {
                case 1:
                    holder.mLikeView.setVisibility(View.VISIBLE);
                    holder.mLikeView.setImageResource(R.drawable.like_red2);
                    break;
                case 2:
                    holder.mLikeView.setVisibility(View.VISIBLE);
                    holder.mLikeView.setImageResource(R.drawable.like_black2);
                    break;
                default:
                    holder.mLikeView.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView mheadView;
            ImageView mLikeView;
        }

    }

    public class MenuAdapter extends BaseAdapter {

        private String[] titleList;

        public MenuAdapter(String[] pokeList) {
            this.titleList = pokeList;
        }


        @Override
        public int getCount() {
            return titleList.length;
        }

        @Override
        public Object getItem(int arg0) {
            return titleList[arg0];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.menu_list_item, null);
                holder = new ViewHolder();
                holder.tv_poke_title = (TextView) convertView
                        .findViewById(R.id.tv_menu_title);
                convertView.setTag(holder);
            }
            if (position == 0) {
                holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
                holder.tv_poke_title.setTextColor(getResources().getColor(
                        android.R.color.white));

            }
            holder.tv_poke_title.setText(titleList[position]);
            return convertView;
        }

        public class ViewHolder {
            TextView tv_poke_title;
        }

    }


    private class HDAsyncTask extends AsyncTask<Cursor, Integer, MoaHD.Error> {
        ProgressDialog progress_;
        Uri uri_;
        String dstPath_, session_;
        ExifInterfaceWrapper exif_;

        public HDAsyncTask(Uri source, String destination, String session_id) {
            super();
            uri_ = source;
            dstPath_ = destination;
            session_ = session_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress_ = new ProgressDialog(BottleDetailActivity.this);
            progress_.setIndeterminate(true);
            progress_.setTitle("Processing Hi-res image");
            progress_.setMessage("Loading image...");
            progress_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress_.setCancelable(false);
            progress_.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int index = values[0];
            int total = values[1];

            String message;
            if (index == -1)
                message = "Saving image...";
            else
                message = "Applying action " + (index + 1) + " of " + total;

            progress_.setMessage(message);
            Log.d(TAG, index + "/" + total + ", message: " + message);
        }

        @Override
        protected MoaHD.Error doInBackground(Cursor... params) {
            MoaHD.Error result = MoaHD.Error.UnknownError;

            Cursor cursor = params[0];
            if (cursor != null) {
                MoaHD moa = new MoaHD();

                // 1 - load the image
                result = loadImage(moa);

                Log.d(TAG, "moa.load: " + result.name());

                // 2 - if loaded
                if (result == MoaHD.Error.NoError) {
                    int total_actions = cursor.getCount();
                    Log.d(TAG, "total actions: " + total_actions);

                    // loop through all the actions and execute them
                    if (cursor.moveToFirst()) {
                        do {
                            publishProgress(cursor.getPosition(),
                                    total_actions);
                            FeatherContentProvider.ActionsDbColumns.Action action =
                                    FeatherContentProvider.ActionsDbColumns.Action.Create(cursor);
                            if (action != null) {
                                Log.d(TAG, "executing: " + action.id + "("
                                        + action.session_id + " on "
                                        + action.ctime + ") = "
                                        + action.getActions());
                                moa.applyActions(action.getActions());
                            } else {
                                Log.e(TAG,
                                        "Woa, something went wrong! Invalid action returned");
                            }

                        } while (cursor.moveToNext());
                    }

                    publishProgress(-1, -1);

                    result = moa.save(dstPath_);
                    Log.d(TAG, "moa.save: " + result.name());

                    if (result != MoaHD.Error.NoError) {
                        Log.e(TAG, "failed to save the image to " + dstPath_);
                    }
                    if (exif_ != null) {
                        saveExif(exif_, dstPath_);
                    }
                } else {
                    Log.e(TAG, "Failed to load file");
                }

                cursor.close();

                result = moa.unload();
                Log.d(TAG, "moa.unload: " + result.name());
                moa.dispose();
            }
            return result;
        }

        private void saveExif(ExifInterfaceWrapper originalExif, String filename) {
            ExifInterfaceWrapper newExif = null;

            try {
                newExif = new ExifInterfaceWrapper(dstPath_);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (newExif != null && originalExif != null) {
                originalExif.copyTo(newExif);
                newExif.setAttribute("Orientation", "0");
                newExif.setAttribute("Software",
                        "Aviary 2.1.91");
                newExif.setAttribute("DateTime",
                        ExifInterfaceWrapper.formatDate(new Date()));

                try {
                    newExif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(MoaHD.Error result) {
            super.onPostExecute(result);

            if (progress_.getWindow() != null) {
                progress_.dismiss();
            }

            if (result != MoaHD.Error.NoError) {
                Toast.makeText(BottleDetailActivity.this,
                        "There was an error: " + result.name(),
                        Toast.LENGTH_SHORT).show();
            } else {
                updateMedia(dstPath_);

                new AlertDialog.Builder(BottleDetailActivity.this)
                        .setTitle("File saved")
                        .setMessage(
                                "File saved in " + dstPath_
                                        + ". Do you want to see the HD file?")
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        String filepath = dstPath_;
                                        if (!filepath.startsWith("file:")) {
                                            filepath = "file://" + filepath;
                                        }
                                        intent.setDataAndType(
                                                Uri.parse(filepath),
                                                "image/jpeg");
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(android.R.string.no, null)
                        .show();

                Log.d(TAG, "delete session: " + session_);
                deleteSession(session_);
            }
        }

        private MoaHD.Error loadImage(MoaHD moa) {
            MoaHD.Error result = MoaHD.Error.UnknownError;

            String srcPath = IOUtils.getRealFilePath(
                    BottleDetailActivity.this, uri_);
            if (srcPath != null) {
                try {
                    exif_ = new ExifInterfaceWrapper(srcPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = moa.load(srcPath);
            } else {
                if (SystemUtils.isHoneyComb()) {
                    InputStream stream = null;

                    try {
                        stream = getContentResolver().openInputStream(uri_);
                    } catch (Exception e) {
                        result = MoaHD.Error.FileNotFoundError;
                        e.printStackTrace();
                    }

                    if (stream != null) {
                        try {
                            result = moa.load(stream);
                        } catch (Exception e) {
                            result = MoaHD.Error.DecodeError;
                        }
                    } else {
                        Log.e(TAG, "stream is null!");
                    }
                } else {
                    ParcelFileDescriptor fd = null;

                    try {
                        fd = getContentResolver().openFileDescriptor(uri_, "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        result = MoaHD.Error.FileNotFoundError;
                    }

                    if (fd != null) {
                        result = moa.load(fd.getFileDescriptor());
                    }
                }
            }
            return result;
        }

    }

}

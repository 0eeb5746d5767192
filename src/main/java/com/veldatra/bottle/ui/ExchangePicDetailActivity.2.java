package com.veldatra.bottle.ui;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.ExFeedPicEntry;
import com.veldatra.bottle.domain.ExPicFeedEntry;
import com.veldatra.bottle.domain.ExPicOuidInfoEntry;
import com.veldatra.bottle.domain.ExPicSessionEntry;
import com.veldatra.bottle.domain.ExchangePicInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.rockerhieu.emojicon.FaceConversionUtil;
import java.util.List;

/**
 * Detail screen for one photo-exchange session with the user ouid. It shows that user's profile
 * summary, the session header and actions, and the nested feed and picture comments.
 */
public class ExchangePicDetailActivity extends BasicActivity implements BasicUIEvent, Handler.Callback,
        View.OnClickListener {
    public int exsid;
    private LinearLayout feed_comment;
    private Handler handler;
    private LinearLayout ll_content;
    private int ouid;
    private TryRefreshableView rv;
    private TextView topbar_title;
    private ExchangePicInfo mExPicInfo;
    private ExPicSessionEntry exSessionEntry;
    View view;

    /**
     * Picture-tap contexts passed to doPhotoAction. They cover the viewer's own picture, with tuya
     * allowed or enabled, and another user's picture, with or without tuya allowed.
     */
    private enum Status {
        exchange_pic_feed,
        exchange_pic_feed_my_allowtuya_and_not_enabletuya,
        exchange_pic_feed_my_allowtuya_and_enabletuya,
        exchange_pic_feed_other,
        exchange_pic_feed_other_allowtuya
    }

    /**
     * Builds the whole exchange-session view from mExPicInfo and appends it to ll_content.
     * mExPicInfo, its ouid info and its session info must be non-null before this runs, as must
     * topbar_title, ll_content and rv.
     */
    private void setViewValue() {
        view = LayoutInflater.from(ExchangePicDetailActivity.this).inflate(R.layout.exchange_pic_content, null);
        ImageView iv_ovatar = (ImageView) view.findViewById(R.id.iv_author_photo);
        TextView tv_onickname = (TextView) view.findViewById(R.id.tv_onickname);
        ImageView bt_sex = (ImageView) view.findViewById(R.id.bt_sex);
        TextView tv_oDoing = (TextView) view.findViewById(R.id.tv_odoing);
        TextView tv_oLocation = (TextView) view.findViewById(R.id.tv_olocation);
        Button bt_album = (Button) view.findViewById(R.id.bt_ex_photo);
        Button bt_ExProfile = (Button) view.findViewById(R.id.bt_ex_profile);
        bt_ExProfile.setText(TextUtil.R("exchange_bt_ex_profile"));
        Button bt_ex_report = (Button) view.findViewById(R.id.bt_ex_report);
        ImageView iv_ovatar_2 = (ImageView) view.findViewById(R.id.iv_ex_pic_ovatar_2);
        ImageView iv_ex_type = (ImageView) view.findViewById(R.id.iv_ex_type);
        ImageView mEx_fav = (ImageView) view.findViewById(R.id.iv_bottle_fav);

        TextView tv_ex_feed = (TextView) view.findViewById(R.id.tv_ex_feed);
        TextView tv_feed_time = (TextView) view.findViewById(R.id.tv_feed_time);
        TextView tv_feed_num = (TextView) view.findViewById(R.id.comments_ellipsis_text);
        ImageView iv_ovatar_right = (ImageView) view.findViewById(R.id.iv_ex_pic_ovatar_3);

        Button bt_ex_comment = (Button) view.findViewById(R.id.bt_exchange_comment);
        Button bt_ex_reject = (Button) view.findViewById(R.id.bt_exchange_reject);
        Button bt_ex_visible = (Button) view.findViewById(R.id.bt_exchange_visible);
        Button bt_ex_invisible = (Button) view.findViewById(R.id.bt_exchange_invisible);
        View line_comments_ellipsis = (View) view.findViewById(R.id.line_comments_ellipsis);
        View line_exchange_comment = (View) view.findViewById(R.id.line_exchange_comment);
        RelativeLayout feed_comments_more = (RelativeLayout) view.findViewById(R.id.feed_comments_more);
        // feed_comment is reassigned to the container inside the newly inflated view each time
        // this method runs.
        feed_comment = (LinearLayout) view.findViewById(R.id.ll_feed_comment_layout);
        ExPicOuidInfoEntry exPicOuidEntry = mExPicInfo.getOuid_info();
        // The top bar title is only shown and set when the session title is non-empty. Otherwise
        // it keeps whatever state it had before.
        if (!TextUtils.isEmpty(mExPicInfo.getExs_info().getExs_title())) {
            topbar_title.setVisibility(View.VISIBLE);
            topbar_title.setText(mExPicInfo.getExs_info().getExs_title());
        }
        imageLoader.displayImage(exPicOuidEntry.getOavatar(), iv_ovatar, Utility.getOptions_avatar(),
                Utility.getImageLoadingListenerInstance());
        iv_ovatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                spaceIntent.putExtra("ouid", ouid);
                startActivity(spaceIntent);
            }
        });

        String onickname = null;

        // Name colour rule used throughout this view: red #DA4A37 for another user, blue #3F99D8
        // for the logged-in user. Here the choice depends on ouid.
        if (ouid != AppContext.getInstance().getLogin_uid()) {
            onickname = "<font color='#DA4A37'>" + exPicOuidEntry.getOnickname() + "</font>";
        } else {
            onickname = "<font color='#3F99D8'>" + exPicOuidEntry.getOnickname() + "</font>";
        }
        tv_onickname.setText(Html.fromHtml(onickname));
        int sex_res = R.drawable.male;
        // Only osex 1 counts as male. Every other value, including 0, shows the female icon, so
        // the initial male value is always overwritten.
        if (exPicOuidEntry.getOsex() == 1)
            sex_res = R.drawable.male;
        else
            sex_res = R.drawable.female;
        bt_sex.setBackgroundResource(sex_res);

        if (exPicOuidEntry.getOdoing() != null && exPicOuidEntry.getOdoing().length() > 0) {
            tv_oDoing.setVisibility(View.VISIBLE);
            String commentMood = TextUtil.R("ex_comment_mood");
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.black));
            SpannableString spanString = new SpannableString(commentMood);
            spanString.setSpan(span, 0, commentMood.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                    ExchangePicDetailActivity.this, exPicOuidEntry.getOdoing());
            // Clearing first matters because append adds to the existing text. The black mood
            // label and the emoji-converted status are then appended in that order.
            tv_oDoing.setText(null);
            tv_oDoing.append(spanString);
            tv_oDoing.append(spannableString);
        } else {
            tv_oDoing.setVisibility(View.GONE);
        }

        if ((exPicOuidEntry.getOcountry() != null && exPicOuidEntry.getOcountry().length() > 0)
                || (exPicOuidEntry.getOcity() != null && exPicOuidEntry.getOcity().length() > 0)) {
            tv_oLocation.setVisibility(View.VISIBLE);
            // Country and city are joined with no separator.
            tv_oLocation.setText(exPicOuidEntry.getOcountry() + exPicOuidEntry.getOcity());
        } else {
            tv_oLocation.setVisibility(View.GONE);
        }

        bt_ExProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginUserInfoTable userTable = new LoginUserInfoTable();
                LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
                // A profile exchange is only started when basic info is filled in. Otherwise
                // message 100 goes to the activity's handler instead.
                if (userEntry.getBasicinfo_fullfill() == 0) {
                    // basic profile must be completed before exchanging
                    handler.sendEmptyMessage(100);
                } else {
                    doExchange(ouid);
                }
            }
        });

        if (exPicOuidEntry.getOalbum_visible() == 1) {
            bt_album.setVisibility(View.VISIBLE);
            bt_album.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExchangePicDetailActivity.this, PhotoSingleActivity.class);
                    intent.putExtra("pic_uid", ouid);
                    startActivity(intent);

                }
            });

        } else {
            bt_album.setVisibility(View.GONE);
        }
        exSessionEntry = mExPicInfo.getExs_info();
        imageLoader.displayImage(exSessionEntry.getExs_avatar(), iv_ovatar_2, Utility.getOptions_avatar(),
                Utility.getImageLoadingListenerInstance());
        imageLoader.displayImage(exSessionEntry.getExs_oavatar(), iv_ovatar_right, Utility.getOptions_avatar(),
                Utility.getImageLoadingListenerInstance());
        iv_ovatar_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                spaceIntent.putExtra("ouid", exSessionEntry.getExs_uid());
                startActivity(spaceIntent);
            }
        });

        iv_ovatar_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                spaceIntent.putExtra("ouid", exSessionEntry.getExs_ouid());
                startActivity(spaceIntent);
            }
        });

        iv_ex_type.setImageResource(R.drawable.btn_exphoto);

        // Favour status 1 means already saved, so the single menu item removes the favourite. Any
        // other value offers saving it.
        if (exSessionEntry.getExs_favor_status() == 1) {
            mEx_fav.setImageResource(R.drawable.bottle_had_favor);
            mEx_fav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    MenuDialog dialog;
                    Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                            android.R.style.Theme_Light);
                    String[] choices;
                    choices = new String[1];
                    choices[0] = getString(R.string.exchange_cancel_save_fav);

                    MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                    dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doUnFaveEx(exSessionEntry.getExsid());
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        } else {
            mEx_fav.setImageResource(R.drawable.bottle_un_favor);
            mEx_fav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    MenuDialog dialog;
                    Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                            android.R.style.Theme_Light);
                    String[] choices;
                    choices = new String[1];
                    choices[0] = getString(R.string.exchange_save_fav);

                    MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                    dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doFaveEx(exSessionEntry.getExsid());
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }

        // Reporting is only offered for a successful exchange, where exs_success is 1. The click
        // stores the session id in exsid before asking for confirmation.
        if (exSessionEntry.getExs_success() == 1) {
            bt_ex_report.setVisibility(View.VISIBLE);
            bt_ex_report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {

                    exsid = exSessionEntry.getExsid();
                    MenuDialog.Builder alert = new MenuDialog.Builder(ExchangePicDetailActivity.this);
                    MenuDialog dialog = alert.setTitle(getString(R.string.system_info)).setMessage(getString(R.string.exchange_txt_report_and_delete_comment))
                            .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    chooseReportAction();
                                }
                            }).setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                }
            });
        } else {
            bt_ex_report.setVisibility(View.GONE);
        }
        String mSuccess = null;
        // The success flag also picks the red label text appended after the first feed line.
        if (exSessionEntry.getExs_success() == 1) {
            mSuccess = "<font color='#FF3333'>" + TextUtil.R("exchange_success") + "</font>";
        } else {
            mSuccess = "<font color='#DA4A37'>" + TextUtil.R("exchange_failed") + "</font>";
        }

        String nickName = null;
        // The session nickname's colour is chosen by comparing ouid, not the session's own uid,
        // with the logged-in user.
        if (ouid != AppContext.getInstance().getLogin_uid()) {
            nickName = "<font color='#DA4A37'>" + exSessionEntry.getExs_nickname() + "</font>";
        } else {

            nickName = "<font color='#3F99D8'>" + exSessionEntry.getExs_nickname() + "</font>";
        }

        // The first feed text is inserted without HTML encoding, so any markup in it is parsed
        // along with the font tags.
        tv_ex_feed.setText(Html.fromHtml(nickName + exSessionEntry.getExs_firstfeed() + " " + mSuccess));

        // The time row is shown only if the inflated view already has text. The session time then
        // replaces that text.
        if (tv_feed_time != null && tv_feed_time.getText().length() > 0) {
            tv_feed_time.setVisibility(View.VISIBLE);
            tv_feed_time.setText(Html.fromHtml("<font color='#000000'> #" + exSessionEntry.getExs_firstfeedtime()
                    + "</font>"));

        } else {
            tv_feed_time.setVisibility(View.GONE);
        }
        bt_ex_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] choices = new String[2];
                choices[0] = getString(R.string.user_space_poke);
                choices[1] = getString(R.string.exchange_feed_comment);
                ListAdapter adapter = new MenuAdapter(choices);

                MenuDialog.Builder builder = new MenuDialog.Builder(ExchangePicDetailActivity.this);
                final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();

                builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        dialog.dismiss();
                        // Item 0 opens a poke with type 2 on ouid and passes this class's simple
                        // name as return_type. Item 1 opens the reply editor with request code 0.
                        switch (position) {
                        case 0: {
                            Intent intent = new Intent(ExchangePicDetailActivity.this, PokeActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("objid", ouid);
                            intent.putExtra("return_type",
                                    ExchangePicDetailActivity.class.getSimpleName());
                            startActivity(intent);
                        }
                            break;
                        case 1: {
                            Intent intentEx = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
                            Bundle bundleEx = new Bundle();
                            bundleEx.putString("from_type", "reply_picex");
                            bundleEx.putString("reply_picex_type", "reply");
                            bundleEx.putInt("ouid", ouid);
                            intentEx.putExtras(bundleEx);
                            startActivityForResult(intentEx, 0);

                        }
                            break;
                        default:
                            break;

                        }

                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // The reject, visible and invisible buttons each appear only when their matching show flag
        // is exactly 1, and all act on ouid with this session's id.
        if (exSessionEntry.getExs_picex_rejectshow() == 1) {
            bt_ex_reject.setVisibility(View.VISIBLE);

            bt_ex_reject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doRejectPicex(ouid, exSessionEntry.getExsid());
                }
            });
        } else {
            bt_ex_reject.setVisibility(View.GONE);
        }
        if (exSessionEntry.getExs_picex_visibleshow() == 1) {
            bt_ex_visible.setVisibility(View.VISIBLE);
            bt_ex_visible.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doVisiblePicex(ouid, exSessionEntry.getExsid());
                }
            });
        } else {
            bt_ex_visible.setVisibility(View.GONE);
        }

        if (exSessionEntry.getExs_picex_invisibleshow() == 1) {
            bt_ex_invisible.setVisibility(View.VISIBLE);
            bt_ex_invisible.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    doInvisiblePicex(ouid, exSessionEntry.getExsid());
                }
            });
        } else {
            bt_ex_invisible.setVisibility(View.GONE);
        }
        // Comments are rendered only when the list is non-null and non-empty. Otherwise the
        // comment dividers and the "more" row are hidden too.
        final List<ExFeedPicEntry> mExFeedPicEntries = mExPicInfo.getExfeeds_list();
        if (mExFeedPicEntries != null && mExFeedPicEntries.size() > 0) {
            line_exchange_comment.setVisibility(View.VISIBLE);
            line_comments_ellipsis.setVisibility(View.VISIBLE);
            feed_comments_more.setVisibility(View.VISIBLE);
            // The count comes from rscount, not from the list size. For example, rscount 5 shows
            // "5 " followed by the localized "more comments" text.
            tv_feed_num.setText(mExPicInfo.getRscount() + " " + TextUtil.R("bottle_txt_comment_more"));
            for (int i = 0; i < mExFeedPicEntries.size(); i++) {
                final ExFeedPicEntry mExFeedPicEntry = mExFeedPicEntries.get(i);

                View feed_child = LayoutInflater.from(ExchangePicDetailActivity.this).inflate(
                        R.layout.exchange_comments_item, null);
                if (i == mExFeedPicEntries.size() - 1) {
                    // INVISIBLE keeps the last row's divider space while hiding its line, so row
                    // heights stay equal. The divider is hidden only on the final entry, where i
                    // equals size - 1.
                    View feed_avatar = (View) feed_child.findViewById(R.id.line_exchange_feed);
                    feed_avatar.setVisibility(View.INVISIBLE);
                }
                TextView mFeedAvatar = (TextView) feed_child.findViewById(R.id.tv_feed_comment_nickname);
                String feed_nickname = "";
                // The nickname stays an empty string when missing, so the first line then starts
                // with a space before the content.
                if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance().getLogin_uid()) {
                    if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {
                        feed_nickname = "<font color='#DA4A37'>" + mExFeedPicEntry.getExfeed_nickname() + "</font>";
                    }
                } else {
                    if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {

                        feed_nickname = "<font color='#3F99D8'>" + mExFeedPicEntry.getExfeed_nickname() + "</font>";
                    }
                }
                TextView mFeedComment = (TextView) feed_child.findViewById(R.id.tv_feed_comment_content);
                // Non-empty content puts "nickname content" on the first line. A comment, if any,
                // is drawn below it with a red heading and emoji conversion.
                if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())) {
                    mFeedAvatar.setText(Html.fromHtml(feed_nickname + " " + mExFeedPicEntry.getExfeed_content()));
                    if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
                        mFeedComment.setVisibility(View.VISIBLE);

                        String commentTips = TextUtil.R("exchange_feed_comment_title");
                        String comment = mExFeedPicEntry.getExfeed_comment();
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                R.color.txt_content_red));
                        SpannableString spanString = new SpannableString(commentTips);
                        spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                                ExchangePicDetailActivity.this, comment);
                        mFeedComment.setText(null);
                        mFeedComment.append(spanString);
                        mFeedComment.append(spannableString);
                        // setTextColor colours only the text that has no span of its own. An
                        // unread comment turns red, while the heading keeps its span colour either
                        // way.
                        if (mExFeedPicEntry.getExfeed_isnew() == 1) {
                            mFeedComment.setTextColor(getResources().getColor(R.color.txt_content_red));
                        } else {
                            mFeedComment.setTextColor(getResources().getColor(R.color.black));
                        }
                    } else {
                        mFeedComment.setVisibility(View.GONE);
                    }
                } else {
                    // Entered only when the content is empty. A comment alone is built into
                    // mFeedComment, and a row with neither comment nor content shows just the
                    // nickname.
                    if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())
                            && !TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
                        mFeedComment.setVisibility(View.GONE);
                        String commentTips = TextUtil.R("exchange_feed_comment_title");
                        String comment = mExFeedPicEntry.getExfeed_comment();
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                R.color.txt_content_red));
                        SpannableString spanString = new SpannableString(commentTips);
                        spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                                ExchangePicDetailActivity.this, comment);
                        ForegroundColorSpan spanName;
                        if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance().getLogin_uid()) {
                            spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
                        } else {
                            spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_blue));
                        }
                        SpannableString spanStringName = new SpannableString(mExFeedPicEntry.getExfeed_nickname());
                        // The nickname must be non-null here, because its length is taken for the
                        // span.
                        spanStringName.setSpan(spanName, 0, mExFeedPicEntry.getExfeed_nickname()
                                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mFeedComment.setText(null);
                        mFeedComment.append(spanStringName);
                        mFeedComment.append(" ");
                        mFeedComment.append(spanString);
                        mFeedComment.append(spannableString);
                        if (mExFeedPicEntry.getExfeed_isnew() == 1) {
                            mFeedComment.setTextColor(getResources().getColor(R.color.txt_content_red));
                        } else {
                            mFeedComment.setTextColor(getResources().getColor(R.color.black));
                        }
                    } else {
                        mFeedAvatar.setText(Html.fromHtml(feed_nickname + " "
                                + mExFeedPicEntry.getExfeed_content()));
                        mFeedComment.setVisibility(View.GONE);
                    }
                }
                TextView mFeedTime = (TextView) feed_child.findViewById(R.id.tv_feed_comment_time);
                String commentTime = "";
                String commentLocation = "";
                if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_time())) {
                    commentTime = "";
                } else {
                    commentTime = "#" + mExFeedPicEntry.getExfeed_time();
                }
                if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location())) {
                    commentLocation = "";
                } else {
                    commentLocation = "@" + mExFeedPicEntry.getExfeed_location();
                }
                // Builds the row's trailer. For example, time "12:30" and location "Park" give
                // "#12:30 @Park". Time only gives "#12:30 " with a trailing space. When both are
                // empty the text is a single space.
                mFeedTime.setText(commentTime + " " + commentLocation);
                if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location())) {

                    mFeedTime.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (mExFeedPicEntry.getLocation_delete_enable() == 1) {
                                MenuDialog dialog;
                                Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                                        android.R.style.Theme_Light);
                                String[] choices;
                                choices = new String[2];
                                choices[0] = getString(R.string.bottle_txt_check_location);
                                choices[1] = getString(R.string.bottle_txt_clean_location);

                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                dialog = builder.setTitle(R.string.system_info).setItems(choices,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (which == 0) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(ExchangePicDetailActivity.this,
                                                            MapViewActivity.class);

                                                    intent.putExtra("longitude", mExFeedPicEntry.getExfeed_lng());
                                                    // The extra key is spelled "latidute". The map
                                                    // activity has to read exactly this key, so the
                                                    // spelling must change on both sides together or not
                                                    // at all.
                                                    intent.putExtra("latidute", mExFeedPicEntry.getExfeed_lat());
                                                    intent.putExtra("location", mExFeedPicEntry.getExfeed_location());
                                                    startActivity(intent);
                                                } else {
                                                    // Any choice other than index 0 is the "clean
                                                    // location" item. It goes to UICore.eventTask with
                                                    // event code 21 and this feed entry. The
                                                    // picture-feed rows use code 18 instead.
                                                    UICore.eventTask(ExchangePicDetailActivity.this,
                                                            ExchangePicDetailActivity.this, 21, "",
                                                            mExFeedPicEntry);
                                                }
                                            }
                                        }).create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {
                                MenuDialog dialog;
                                Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                                        android.R.style.Theme_Light);
                                String[] choices;
                                choices = new String[1];
                                choices[0] = getString(R.string.bottle_txt_check_location);

                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                dialog = builder.setTitle(R.string.system_info)
                                        .setItems(choices, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(ExchangePicDetailActivity.this,
                                                        MapViewActivity.class);
                                                intent.putExtra("longitude", mExFeedPicEntry.getExfeed_lng());
                                                intent.putExtra("latidute", mExFeedPicEntry.getExfeed_lat());
                                                intent.putExtra("location", mExFeedPicEntry.getExfeed_location());
                                                startActivity(intent);
                                            }
                                        }).create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            }
                        }
                    });
                }
                ImageView mFeedCommentAvatar = (ImageView) feed_child.findViewById(R.id.comment_profile_photo);
                // When displayImage throws, the default small avatar is set instead, so the row is
                // still drawn.
                try {
                    imageLoader.displayImage(mExFeedPicEntry.getExfeed_avatar(), mFeedCommentAvatar,
                            Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    mFeedCommentAvatar.setImageResource(R.drawable.avatar_default_small);
                }

                mFeedCommentAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                        spaceIntent.putExtra("ouid", mExFeedPicEntry.getExfeed_uid());
                        startActivity(spaceIntent);
                    }
                });

                RelativeLayout exFeedPicContent = (RelativeLayout) feed_child.findViewById(R.id.rl_exchange_feed_type);
                // A real picture in exfeed_pic takes precedence over a poke picture. Only when
                // exfeed_pic is null or empty is exfeed_pic_poke tried. With neither, the whole
                // picture area is hidden.
                if (mExFeedPicEntry.getExfeed_pic() != null && mExFeedPicEntry.getExfeed_pic().length() > 0) {
                    exFeedPicContent.setVisibility(View.VISIBLE);
                    RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
                            .findViewById(R.id.rl_bottle_content_photo);
                    LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
                            .findViewById(R.id.ll_bottle_photo_locked);
                    Button comment_button_exchange = (Button) feed_child.findViewById(R.id.comment_button_exchange);
                    LinearLayout comment_button_like = (LinearLayout) feed_child.findViewById(R.id.comment_button_like);
                    // A locked picture is never loaded. The photo and the like pill are hidden,
                    // and the locked panel and the exchange button are shown. Both of those open
                    // ExpandEditActivity with reply_picex_type "accept" for the commenter's uid,
                    // not for ouid.
                    if (mExFeedPicEntry.getExfeed_pic_locked() == 1) {
                        comment_button_like.setVisibility(View.GONE);
                        rl_bottle_content_photo.setVisibility(View.GONE);
                        ll_bottle_photo_locked.setVisibility(View.VISIBLE);
                        ll_bottle_photo_locked.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                MenuDialog.Builder alert = new MenuDialog.Builder(ExchangePicDetailActivity.this);
                                MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
                                        .setMessage(getString(R.string.exchange_txt_lock_tips))
                                        .setPositiveButton(getString(R.string.confirm_yes),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        Intent intentPhoto = new Intent(ExchangePicDetailActivity.this,
                                                                ExpandEditActivity.class);
                                                        Bundle bundlePhoto = new Bundle();
                                                        bundlePhoto.putString("from_type", "reply_picex");
                                                        bundlePhoto.putString("reply_picex_type", "accept");
                                                        bundlePhoto.putInt("ouid", mExFeedPicEntry.getExfeed_uid());
                                                        intentPhoto.putExtras(bundlePhoto);
                                                        startActivityForResult(intentPhoto, 0);
                                                    }
                                                })
                                        .setNegativeButton(getString(R.string.confirm_no),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();

                            }
                        });

                        comment_button_exchange.setVisibility(View.VISIBLE);
                        comment_button_exchange.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentPhoto = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
                                Bundle bundlePhoto = new Bundle();
                                bundlePhoto.putString("from_type", "reply_picex");
                                bundlePhoto.putString("reply_picex_type", "accept");
                                bundlePhoto.putInt("ouid", mExFeedPicEntry.getExfeed_uid());
                                intentPhoto.putExtras(bundlePhoto);
                                startActivityForResult(intentPhoto, 0);
                            }
                        });
                    } else {
                        // Each unlocked branch sets all four views explicitly, so the row looks
                        // the same whatever visibility the inflated layout starts with.
                        ll_bottle_photo_locked.setVisibility(View.GONE);
                        comment_button_exchange.setVisibility(View.GONE);
                        rl_bottle_content_photo.setVisibility(View.VISIBLE);
                        comment_button_like.setVisibility(View.VISIBLE);
                        ImageView exFeedPicView = (ImageView) feed_child.findViewById(R.id.photo);
                        imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic(), exFeedPicView,
                                Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());

                        // Tapping an unlocked picture chooses which photo actions to offer, based
                        // on who posted it and its tuya flags.
                        exFeedPicView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Status status;
                                // Integer.valueOf only boxes the commenter's uid, and the ==
                                // against the int from getLogin_uid() unboxes it again, so this
                                // compares values and not references. The status picked here
                                // decides what doPhotoAction offers for the photo. For the
                                // viewer's own photo, enabletuya 1 with allowtuya 1 gives
                                // my_allowtuya_and_enabletuya, enabletuya 2 with allowtuya 1 gives
                                // my_allowtuya_and_not_enabletuya, and every other pair falls back
                                // to plain exchange_pic_feed. For someone else's photo only
                                // allowtuya is checked.
                                if (Integer.valueOf(mExFeedPicEntry.getExfeed_uid()) == AppContext.getInstance()
                                        .getLogin_uid()) {
                                    if (mExFeedPicEntry.getExfeed_pic_enabletuya() == 1
                                            && mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
                                        status = Status.exchange_pic_feed_my_allowtuya_and_enabletuya;
                                    } else if (mExFeedPicEntry.getExfeed_pic_enabletuya() == 2
                                            && mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
                                        status = Status.exchange_pic_feed_my_allowtuya_and_not_enabletuya;

                                    } else {
                                        status = Status.exchange_pic_feed;
                                    }
                                    // The exsid passed here is the public field, which in this
                                    // method is only assigned inside the report button's click
                                    // handler. It is not taken from exSessionEntry.
                                    doPhotoAction(ouid, mExFeedPicEntry, status, exsid);

                                } else {
                                    if (mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
                                        status = Status.exchange_pic_feed_other_allowtuya;
                                    } else {
                                        status = Status.exchange_pic_feed_other;
                                    }
                                    doPhotoAction(ouid, mExFeedPicEntry, status, exsid);
                                }
                            }
                        });

                        // exchange_like
                        if (mExFeedPicEntry.getExfeed_like_enable() == 1) {
                            comment_button_like.setVisibility(View.VISIBLE);
                            comment_button_like.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.photo_pill));
                            ImageView mLikeIcon = (ImageView) feed_child.findViewById(R.id.comment_button_like_icon);
                            mLikeIcon.setVisibility(View.VISIBLE);
                            mLikeIcon.setImageResource(R.drawable.like_gray2);

                            comment_button_like.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MenuDialog dialog;
                                    Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                                            android.R.style.Theme_Light);
                                    String[] choices;
                                    choices = new String[1];

                                    choices[0] = getString(R.string.exchange_like_photo_tips);

                                    MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                    dialog = builder.setTitle(R.string.system_info)
                                            .setItems(choices, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    if (which == 0) {
                                                        doLikePhoto(mExFeedPicEntry.getExfeed_picid(), ouid,
                                                                mExPicInfo.getExs_info().getExsid());
                                                    }
                                                }
                                            }).create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                }
                            });
                        } else {
                            // INVISIBLE rather than GONE keeps the like pill's space, so unlocked
                            // pictures line up whether or not liking is enabled.
                            comment_button_like.setVisibility(View.INVISIBLE);
                        }

                    }

                } else if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_pic_poke())) {
                    exFeedPicContent.setVisibility(View.VISIBLE);
                    RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
                            .findViewById(R.id.rl_bottle_content_photo);
                    LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
                            .findViewById(R.id.ll_bottle_photo_locked);
                    Button comment_button_exchange = (Button) feed_child.findViewById(R.id.comment_button_exchange);
                    LinearLayout comment_button_like = (LinearLayout) feed_child.findViewById(R.id.comment_button_like);
                    ll_bottle_photo_locked.setVisibility(View.GONE);
                    comment_button_exchange.setVisibility(View.GONE);
                    rl_bottle_content_photo.setVisibility(View.VISIBLE);
                    rl_bottle_content_photo.setBackgroundResource(R.drawable.transparent_none);
                    comment_button_like.setVisibility(View.GONE);
                    ImageView exFeedPicView = (ImageView) feed_child.findViewById(R.id.photo);
                    imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic_poke(), exFeedPicView,
                            Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());

                    exFeedPicView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            // tempBytes stays null when the poke image is not in the memory cache
                            // or the conversion throws. TranslucentActivity is then started with a
                            // null thumbnail and only the pic_big URL to load.
                            byte[] tempBytes = null;
                            try {
                                // The memory cache is keyed by the same URL that displayImage was
                                // given above, so this lookup only hits after that image has
                                // finished loading.
                                tempBytes = ServiceUtils.BitmapTobytes((Bitmap) imageLoader.getMemoryCache().get(mExFeedPicEntry.getExfeed_pic_poke()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(ExchangePicDetailActivity.this, TranslucentActivity.class);
                            intent.putExtra("thumbnail", tempBytes);
                            intent.putExtra("pic_big", mExFeedPicEntry.getExfeed_pic_poke());
                            startActivity(intent);
                            overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                        }
                    });

                } else {
                    exFeedPicContent.setVisibility(View.GONE);
                }

                LinearLayout ll_exchange_feed_comment = (LinearLayout) feed_child.findViewById(R.id.ll_exchange_feed_comment);
                // Each feed row may carry its own nested picture comments. They are inflated in
                // list order into that row's own container.
                List<ExPicFeedEntry> exPicFeed = mExFeedPicEntry.getExpicfeeds_list();
                if (exPicFeed != null && exPicFeed.size() > 0) {
                    for (int j = 0; j < exPicFeed.size(); j++) {
                        final ExPicFeedEntry mExPicFeedEntry = exPicFeed.get(j);
                        View picFeedItem = LayoutInflater.from(ExchangePicDetailActivity.this).inflate(
                                R.layout.exchange_pic_comments_item, null);
                        ImageView mLink = (ImageView) picFeedItem.findViewById(R.id.iv_feed_comment_white);

                        // Only types 2 and 3 show an icon, a red or black like mark. Types 0, 1
                        // and anything else hide the icon.
                        switch (mExPicFeedEntry.getExpicfeed_type()) {
                        case 0:
                            mLink.setVisibility(View.GONE);
                            break;
                        case 1:
                            mLink.setVisibility(View.GONE);
                            break;
                        case 2:
                            mLink.setVisibility(View.VISIBLE);
                            mLink.setImageResource(R.drawable.like_red3);
                            break;
                        case 3:
                            mLink.setVisibility(View.VISIBLE);
                            mLink.setImageResource(R.drawable.like_black3);
                            break;
                        default:
                            mLink.setVisibility(View.GONE);
                            mLink.setImageResource(R.drawable.feed_white);
                            break;
                        }
                        TextView picFeedNickname = (TextView) picFeedItem.findViewById(R.id.tv_feed_comment_nickname);

                        // nickname color,content color
                        String picfeedex_content = "";
                        // The content goes through TextUtil.htmlEncode before it is wrapped,
                        // because the result is later parsed by Html.fromHtml. Unread entries,
                        // where isnew is 1, are wrapped in the red font.
                        if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
                            picfeedex_content = "<font color='#DA4A37'>"
                                    + TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_content()) + "</font>";
                        } else {
                            picfeedex_content = TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_content());
                        }

                        String picFeedNameStr = "";
                        if (mExPicFeedEntry.getExpicfeed_uid() != AppContext.getInstance().getLogin_uid()) {

                            if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_nickname())) {

                                picFeedNameStr = "<font color='#DA4A37'>" + mExPicFeedEntry.getExpicfeed_nickname()
                                        + "</font>";

                            }
                        } else {

                            if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_nickname())) {
                                picFeedNameStr = "<font color='#3F99D8'>" + mExPicFeedEntry.getExpicfeed_nickname()
                                        + "</font>";
                            }
                        }

                        TextView picComment = (TextView) picFeedItem.findViewById(R.id.tv_feed_comment_content);
                        // Both content and comment present: the nickname and content go on the
                        // first line, and the comment with its red heading goes on the second.
                        if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_content())
                                && !TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_comment())) {
                            picFeedNickname.setText(Html.fromHtml(picFeedNameStr + " " + picfeedex_content));
                            picComment.setVisibility(View.VISIBLE);

                            String commentTips = TextUtil.R("exchange_feed_comment_title");
                            String comment = mExPicFeedEntry.getExpicfeed_comment();
                            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                    R.color.txt_content_red));
                            SpannableString spanString = new SpannableString(commentTips);
                            spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                                    ExchangePicDetailActivity.this, comment);
                            picComment.setText(null);
                            picComment.append(spanString);
                            picComment.append(spannableString);
                            if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
                                picComment.setTextColor(getResources().getColor(R.color.txt_content_red));
                            } else {
                                picComment.setTextColor(getResources().getColor(R.color.black));
                            }

                        } else {

                            // The content is empty but a comment exists, so the nickname, the
                            // comment heading and the emoji-converted comment are joined into the
                            // nickname line, and the separate comment view is hidden. On this path
                            // the nickname must not be null, because its length is taken for the
                            // span.
                            if (TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_content())
                                    && !TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_comment())) {

                                picComment.setVisibility(View.GONE);

                                String commentTips = TextUtil.R("exchange_feed_comment_title");
                                String comment = mExPicFeedEntry.getExpicfeed_comment();
                                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                        R.color.txt_content_red));
                                SpannableString spanString = new SpannableString(commentTips);
                                spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SpannableString spannableString = FaceConversionUtil.getInstace()
                                        .getExpressionString(ExchangePicDetailActivity.this, comment);
                                ForegroundColorSpan spanName;
                                // The nickname colour here comes from a span instead of HTML font
                                // markup, but it follows the same rule: red for other users, blue
                                // for the logged-in user.
                                if (mExPicFeedEntry.getExpicfeed_uid() != AppContext.getInstance().getLogin_uid()) {
                                    spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
                                } else {
                                    spanName = new ForegroundColorSpan(getResources()
                                            .getColor(R.color.txt_content_blue));
                                }
                                SpannableString spanStringName = new SpannableString(mExPicFeedEntry
                                        .getExpicfeed_nickname());
                                spanStringName.setSpan(spanName, 0, mExPicFeedEntry.getExpicfeed_nickname().length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                picFeedNickname.setText(null);
                                picFeedNickname.append(spanStringName);
                                picFeedNickname.append(" ");
                                picFeedNickname.append(spanString);
                                picFeedNickname.append(spannableString);
                                if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
                                    picFeedNickname.setTextColor(getResources().getColor(R.color.txt_content_red));
                                } else {
                                    picFeedNickname.setTextColor(getResources().getColor(R.color.black));
                                }

                            } else {
                                picFeedNickname.setText(Html.fromHtml(picFeedNameStr + " " + picfeedex_content));
                                picComment.setVisibility(View.GONE);
                            }

                        }
                        String picCommentLocation = "";
                        if (TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_location())) {
                            picCommentLocation = "";
                        } else {
                            picCommentLocation = "@" + mExPicFeedEntry.getExpicfeed_location();
                        }

                        TextView picCommentTime = (TextView) picFeedItem.findViewById(R.id.tv_feed_comment_time);
                        if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_time())) {
                            // Unlike the outer rows, there is no space between time and location
                            // here. "12:30" and "Park" give "#12:30@Park". When the time is empty
                            // the text is never set, so the location does not show at all, yet the
                            // click listener below is still attached because it depends only on
                            // the location.
                            picCommentTime.setText("#" + mExPicFeedEntry.getExpicfeed_time() + picCommentLocation);
                        }
                        final String s = picCommentLocation;
                        // The location menu is only wired when a location string exists. s is a
                        // final copy so the anonymous listener can read it.
                        if (picCommentLocation.length() > 0) {

                            picCommentTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (s.length() > 0) {
                                        // The delete choice is offered only when
                                        // location_delete_enable_2 is 1. Otherwise the menu has a
                                        // single "check location" item.
                                        if (mExPicFeedEntry.getLocation_delete_enable_2() == 1) {
                                            MenuDialog dialog;
                                            Context dialogContext = new ContextThemeWrapper(
                                                    ExchangePicDetailActivity.this, android.R.style.Theme_Light);
                                            String[] choices;
                                            choices = new String[2];
                                            choices[0] = getString(R.string.bottle_txt_check_location);
                                            choices[1] = getString(R.string.bottle_txt_clean_location);

                                            MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                            dialog = builder.setTitle(R.string.system_info).setItems(choices,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            if (which == 0) {
                                                                dialog.dismiss();
                                                                Intent intent = new Intent(
                                                                        ExchangePicDetailActivity.this,
                                                                        MapViewActivity.class);
                                                                intent.putExtra("longitude",
                                                                        mExPicFeedEntry.getExpicfeed_lng());
                                                                intent.putExtra("latidute",
                                                                        mExPicFeedEntry.getExpicfeed_lat());
                                                                intent.putExtra("location",
                                                                        mExPicFeedEntry.getExpicfeed_location());
                                                                startActivity(intent);
                                                            } else {
                                                                // Any choice other than index 0 is the "clean
                                                                // location" item. It is handed to UICore.eventTask
                                                                // with event code 18 and this picture-feed entry as
                                                                // the argument.
                                                                UICore.eventTask(ExchangePicDetailActivity.this,
                                                                        ExchangePicDetailActivity.this,
                                                                        18, "", mExPicFeedEntry);
                                                            }
                                                        }
                                                    }).create();
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.show();
                                        } else {
                                            MenuDialog dialog;
                                            Context dialogContext = new ContextThemeWrapper(
                                                    ExchangePicDetailActivity.this, android.R.style.Theme_Light);
                                            String[] choices;
                                            choices = new String[1];
                                            choices[0] = getString(R.string.bottle_txt_check_location);

                                            MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                            dialog = builder.setTitle(R.string.system_info).setItems(choices,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(ExchangePicDetailActivity.this,
                                                                    MapViewActivity.class);
                                                            intent.putExtra("longitude",
                                                                    mExPicFeedEntry.getExpicfeed_lng());
                                                            intent.putExtra("latidute",
                                                                    mExPicFeedEntry.getExpicfeed_lat());
                                                            intent.putExtra("location",
                                                                    mExPicFeedEntry.getExpicfeed_location());
                                                            startActivity(intent);
                                                        }
                                                    }).create();
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                        }

                        ll_exchange_feed_comment.addView(picFeedItem);
                    }
                }
                // Rows are appended in list order. Nothing is removed first, so the first entry in
                // the list ends up on top.
                feed_comment.addView(feed_child);
            }

        } else {
            line_exchange_comment.setVisibility(View.GONE);
            line_comments_ellipsis.setVisibility(View.GONE);
            feed_comments_more.setVisibility(View.GONE);
        }
        // Every call inflates a fresh view and appends it. This method never removes earlier
        // children of ll_content, so calling it twice shows the session twice unless the caller
        // clears ll_content first.
        ll_content.addView(view);
        // The footer text is shown only after the content has been added.
        rv.mfooterViewText.setVisibility(View.VISIBLE);
        ServiceUtils.dout("CanvasHeight:" + CanvasHeight);
        ServiceUtils.dout("ll_content.getHeight():" + ll_content.getHeight());

        ServiceUtils.dout("ll_content.getLayoutParams().height:" + ll_content.getLayoutParams().height);

    }

}

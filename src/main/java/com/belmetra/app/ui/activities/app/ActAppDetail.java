/*
 * Shows the detail screen for one app: a header with tags and size, a download button, a tabbed
 * pager of detail and comments pages plus optional gift and article pages, a banner ad and an
 * inline reply box. init uses the App passed in, or fetches it by appId, and bindUI builds the
 * fragments, tabs, listeners and favourite state only once an App exists; like and the tab logic
 * read that state, so they assume it has loaded. showKeyboard sets exactly one of comment or
 * reply, and send posts a reply to that target, then broadcasts the result on the EventBus. The
 * download status listener registered in bindUI and the banner made in initAD are both released in
 * onDestroy. App bar scrolling drives the alpha of the nav bar, header and title through
 * onOffsetChanged, which is attached only between onResume and onPause.
 */
package com.belmetra.app.ui.activities.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nineoldandroids.view.ViewHelper;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;
import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.api.ApiPostResponse;
import com.belmetra.app.bean.App;
import com.belmetra.app.bean.Comment;
import com.belmetra.app.bean.CommentReply;
import com.belmetra.app.download.filedownload.DownloadStatusInfo;
import com.belmetra.app.download.filedownload.SimpleFileDownloadStatusListener;
import com.belmetra.app.event.CreateCommentReplyEvent;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.provider.SocialProvider;
import com.belmetra.app.ui.activities.LazyFrag;
import com.belmetra.app.ui.activities.account.ActLogin_;
import com.belmetra.app.ui.activities.article.FragArticles;
import com.belmetra.app.ui.activities.comment.ActCommentCreate_;
import com.belmetra.app.ui.activities.gift.FragGifts;
import com.belmetra.app.ui.activities.main.ActMain_;
import com.belmetra.app.ui.widgets.DetailDownloadButton;
import com.belmetra.app.ui.widgets.TabEntity;
import com.belmetra.app.utils.DisplayUtils;
import com.belmetra.app.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_app_v2_detail)
public class ActAppDetail extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Created in initAD and set to null in onDestroy; the delayed reload after a missing ad checks
     * it before loading again.
     */
    BannerView banner;

    @ViewById(R.id.ll_ad)
    ViewGroup adContainer;

    @ViewById
    AppBarLayout appbar;

    @ViewById(R.id.btn_like)
    Button btnLike;
    @ViewById(R.id.btn_share)
    Button btnShare;
    @ViewById(R.id.btn_download)
    ImageView btnDownload;

    @ViewById
    CollapsingToolbarLayout collapsing_toolbar;

    @ViewById
    ViewGroup topContent;

    @ViewById
    ImageView iv;

    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_sub_title;
    @ViewById
    TextView tv_desc;

    @ViewById
    TextView tv_notice;

    @ViewById
    DetailDownloadButton btn_progress_download;

    @ViewById
    AnimDownloadProgressButton btn_post_comment;

    @ViewById
    ViewPager pager;

    @ViewById(R.id.tl)
    CommonTabLayout tl;

    /**
     * When this is null, init loads the App from the server using appId.
     */
    @Extra
    public App app;

    @Extra
    public int appId;

    /**
     * When true, back opens the main screen and finishes instead of just closing the reply box or
     * finishing.
     */
    @Extra
    boolean fromAd;

    /**
     * titles and frags run in parallel: index i is both tab i and pager page i. bindUI fills them
     * with detail at 0 and comments at 1, so index 1 in updateBottomButtonState always means the
     * comments page.
     */
    private List<String> titles;
    private List<LazyFrag> frags;


    private SocialProvider socialProvider;

    // 评论框
    @ViewById(R.id.ll_keyboard)
    ViewGroup llKeyboard;
    // 评论表情
    @ViewById(R.id.emotion_layout)
    RelativeLayout emotionLayout;
    @ViewById(R.id.emotion_button)
    ImageView emotionButton;
    // 评论框
    @ViewById(R.id.edit_text)
    EditText editText;
    // 要回复的评论
    private Comment comment;
    /**
     * After showKeyboard, at most one of comment and reply is non-null; send uses that one as the
     * target and does nothing when both are null.
     */
    private CommentReply reply;
    private InputMethodManager im;
    @ViewById(R.id.nav_title)
    TextView tvNavTitle;
    @ViewById(R.id.nav_bar)
    ViewGroup navBar;
    @ViewById(R.id.top_ic_back)
    ImageView ivBack;
    /**
     * Built when the activity is constructed, so its delayed posts (soft keyboard, ad reload) run
     * on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Appended to in initTabs and never cleared, one entry per title.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Receives status for every download, keeps only events whose URL matches this app's file, and
     * passes them to the download button so it can show progress.
     */
    private SimpleFileDownloadStatusListener listener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (info.info != null && app != null
                    && app.getFileUrl().equals(info.info.getUrl())) {
                btn_progress_download.setApp(app, info);
            }
        }
    };
    @ViewById(R.id.top_title)
    TextView tvTitle;

    @AfterViews
    void init() {
        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no App extra, a progress HUD covers the fetch; bindUI runs only on a non-null
        // result, so a success with an empty body just dismisses the HUD and leaves the screen
        // unbound.
        if (app == null) {
            final KProgressHUD hud = KProgressHUD.create(context);
            hud.show();
            api.getApp(appId, new Callback<App>() {
                @Override
                public void success(App app, Response response) {
                    hud.dismiss();
                    if (app != null) {
                        ActAppDetail.this.app = app;
                        bindUI();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    hud.dismiss();
                    toast("很抱歉，获取应用详情失败，请重试！");
                    // The screen closes 1500 ms after the failure toast rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActAppDetail.this.finish();
                        }
                    }, 1500);
                }
            });
        } else {
            bindUI();
        }

        // The ad starts loading right away, whether or not the App fetch is still pending.
        initAD();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through back() so it can first close the reply box or go to the
        // main screen; returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Click(R.id.btn_share)
    void share() {
        // Created on the first share and reused afterwards.
        if (socialProvider == null) socialProvider = new SocialProvider(this);
        socialProvider.shareApp();
    }

    @Click(R.id.btn_send)
    void send() {
        if (!isLogin()) {
            ActLogin_.intent(context).start();
            toast("您尚未登录，请先登录！");
            return;
        }
        // With neither a comment nor a reply chosen there is no target, so nothing is sent.
        if (comment == null && reply == null) return;
        // Text that trims to empty, such as three spaces, sends nothing and leaves the box open.
        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
            String content = editText.getText().toString().trim();
            closeKeyboard();
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(Build.MODEL)) params.put("phone_model", Build.MODEL);

            // A top-level comment sends its own id. A reply sends its parent comment's id plus
            // reply_user_id for the user being answered. For example, replying to a reply on
            // comment 42 sends comment_id 42.
            int commentId = 0;
            if (comment != null) {
                commentId = comment.getId();
            } else {
                commentId = reply.getCommentId();
                params.put("reply_user_id", "" + reply.getUserId());
            }

            params.put("comment_id", "" + commentId);

            // Results are observed on the main thread because both handlers show toasts and the
            // success path clears the text field.
            api.createCommentReply(commentId, content,
                    params).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ApiPostResponse<CommentReply>>() {
                @Override
                public void call(ApiPostResponse<CommentReply> ar) {
                    if (ar.isSuccess()) {
                        toast("回复成功！");
                        editText.setText("");
                        // The returned reply is flagged before being posted on the EventBus, so
                        // subscribers receive it already marked.
                        ar.getResult().isClientAdd = true;
                        CreateCommentReplyEvent event = new CreateCommentReplyEvent(ar.getResult());
                        EventBus.getDefault().post(event);
                    } else {
                        toast("回复失败：" + ar.getError());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    toast("回复失败，请重试！");
                }
            });
        }
    }


    private void initAD() {
        banner = new BannerView(this, ADSize.BANNER,
                "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID");
        // Sets the banner's automatic refresh interval to 30.
        banner.setRefresh(30);
        banner.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                // On each failed load the container is hidden and a reload is scheduled 1000 ms
                // later, so this repeats until an ad arrives or the banner is nulled.
                adContainer.setVisibility(View.GONE);
                // 没有广告时稍后重新加载
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (banner != null) {
                            banner.loadAD();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onADReceiv() {
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        banner.loadAD();
        // The container is emptied first so the new banner is its only child.
        adContainer.removeAllViews();
        adContainer.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Targets a top-level comment; clearing reply makes send take the comment branch.
     */
    public void showKeyboard(Comment comment) {
        reply = null;
        this.comment = comment;
        llKeyboard.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setHint("我也说一句...");
        editText.requestFocus();
        // The soft keyboard is shown 100 ms after focus is requested rather than in the same step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Targets a reply; clearing comment makes send use the reply's parent comment id and user id.
     */
    public void showKeyboard(CommentReply reply) {
        this.reply = reply;
        this.comment = null;
        llKeyboard.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        // The hint names the user being answered, so reply.getUser() must be non-null.
        editText.setHint("回复：" + reply.getUser().getNick());
        editText.requestFocus();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Also called from every pager scroll callback, so swiping between pages hides the reply box.
     */
    public void closeKeyboard() {
        llKeyboard.clearFocus();
        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        llKeyboard.setVisibility(View.GONE);
    }


    /**
     * Needs app to be non-null; called only from init once an App exists.
     */
    final void bindUI() {
        // An empty notice hides its view; otherwise the text is shown.
        if (TextUtils.isEmpty(app.getNotice())) {
            tv_notice.setVisibility(View.GONE);
        } else {
            tv_notice.setText(app.getNotice());
        }
        btn_progress_download.setCurrentText("下载");
        btn_progress_download.setButtonRadius(5);
        // The 16 sp text size is converted to pixels for the current display.
        btn_progress_download.setTextSize(DisplayUtils.sp2px(context, 16));
        btn_progress_download.setApp(app, null);

        btn_post_comment.setCurrentText("评论");
        btn_post_comment.setButtonRadius(5);
        btn_post_comment.setTextSize(DisplayUtils.sp2px(context, 16));
        // This listener opens comment creation with the current app's id.
        btn_post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActCommentCreate_.intent(context).appId(app.getId()).start();
            }
        });

        tvNavTitle.setText(app.getName());
        // The nav title starts fully transparent; onOffsetChanged fades it in as the header
        // collapses.
        ViewHelper.setAlpha(tvNavTitle, 0);

        frags = new ArrayList<>();
        titles = new ArrayList<>();

        titles.add("详情");
        // The comments tab shows its count only when it is nonzero; with 0 comments the title has
        // no brackets.
        if (app.getComments() == 0) {
            titles.add("评论");
        } else {
            titles.add("评论(" + StringUtils.formatComments(app.getComments()) + ")");
        }

        // Every fragment gets this bundle, holding the app under the key "app".
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", app);
        frags.add(FragAppDetail.create(FragAppDetail.class, true, bundle));

        frags.add(FragAppComments.create(FragAppComments.class, false, bundle));

        // Gift and article pages are appended only when their counts are positive, so there are
        // two to four pages. With 0 gifts and 5 articles the tabs are detail, comments, articles.
        if (app.getGifts() > 0) {
            frags.add(FragGifts.create(FragGifts.class, false, bundle));
            titles.add("礼包");
        }
        if (app.getArticles() > 0) {
            titles.add("资讯");
            frags.add(FragArticles.create(FragArticles.class, false, bundle));
        }


        // The offscreen limit equals the page count, so every page stays alive. With 4 pages the
        // limit is 4.
        pager.setOffscreenPageLimit(titles.size());


        // initFrags needs frags for the adapter, and initTabs needs titles, so both lists must be
        // complete before these calls.
        bindViews();
        initFrags();
        initTabs();
        initCollasptoolbar();

        updateBottomButtonState();
        // This second page listener hides the reply box on any scroll, switches the bottom
        // buttons, and notifies the selected fragment by index in frags.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                closeKeyboard();
            }

            @Override
            public void onPageSelected(int position) {
                updateBottomButtonState();
                frags.get(position).onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Registered only once the UI is bound; onDestroy unregisters it.
        FileDownloader.registerDownloadStatusListener(listener);

        // Sets the favourite state from the server; errors are ignored, leaving the button
        // unselected.
        api.isFavApp(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<ApiPostResponse<Boolean>>() {
                    @Override
                    public void call(ApiPostResponse<Boolean> ar) {
                        btnLike.setSelected(ar.getResult());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }
        );

    }

    @Click(R.id.btn_like)
    void like() {
        if (!isLogin()) {
            ActLogin_.intent(context).start();
            toast("请先登录");
            return;
        }
        // The favourite state flips at once and is restored only if the request throws; a response
        // that comes back without success keeps the new state.
        if (btnLike.isSelected()) {
            btnLike.setSelected(false);
            api.disFavApp(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<ApiPostResponse<Boolean>>() {
                        @Override
                        public void call(ApiPostResponse<Boolean> ar) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            btnLike.setSelected(true);
                            toastNetworkError();
                        }
                    }
            );
        } else {
            btnLike.setSelected(true);
            api.favApp(app.getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<ApiPostResponse<Boolean>>() {
                        @Override
                        public void call(ApiPostResponse<Boolean> ar) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            btnLike.setSelected(false);
                            toastNetworkError();
                        }
                    }
            );
        }

    }

    @Click(R.id.btn_download)
    void download() {
        // Opens the download manager screen.
        ActAppDownloadManager_.intent(context).start();
    }

    @Override
    protected void onDestroy() {
        FileDownloader.unregisterDownloadStatusListener(listener);
        // A null banner also stops the no-ad reload loop.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        super.onDestroy();
    }

    private void updateBottomButtonState() {
        // On the comments page (index 1), like and share become invisible but keep their space,
        // download is removed and post-comment is shown. On every other page it is the reverse.
        btnLike.setVisibility(pager.getCurrentItem() == 1 ? View.INVISIBLE : View.VISIBLE);
        btnShare.setVisibility(btnLike.getVisibility());
        btn_post_comment.setVisibility(pager.getCurrentItem() != 1 ? View.GONE : View.VISIBLE);
        btn_progress_download.setVisibility(pager.getCurrentItem() == 1 ? View.GONE : View.VISIBLE);
    }

    private void initCollasptoolbar() {
        // Scrims are turned off here, and onOffsetChanged clears the content scrim again on every
        // offset change.
        collapsing_toolbar.setContentScrim(null);
        collapsing_toolbar.setScrimsShown(false);
        collapsing_toolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        collapsing_toolbar.setTitleEnabled(false);
        collapsing_toolbar.setExpandedTitleGravity(Gravity.TOP);
    }

    @Click(R.id.top_ic_back)
    void back() {
        // Coming from an ad, back goes to the main screen even if the reply box is open.
        if (fromAd) {
            ActMain_.intent(context).start();
            finish();
            return;
        }
        // Otherwise the first back closes an open reply box and a second back finishes.
        if (llKeyboard.getVisibility() == View.VISIBLE)
            closeKeyboard();
        else
            finish();
    }

    @OnClick(R.id.btn_post_comment)
    void postComment() {
        ActCommentCreate_.intent(context).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The offset listener is attached only while the activity is resumed and removed in
        // onPause.
        appbar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appbar.removeOnOffsetChangedListener(this);
    }

    private void bindViews() {
        DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        tv_title.setText(app.getName());
        // The subtitle combines the formatted download count with the file size string.
        tv_sub_title.setText(String.format("%s次下载   大小：%s",
                StringUtils.formatDownloads(app.getDownloads()), app.getFileSizeStr()));
        // Tags are joined with a trailing space after each. A debut, safe app in category X gives
        // the debut label, the safe label, then X, each followed by a space.
        String tag = "";
        if (app.isDebut()) {
            tag += "首发版 ";
        }
        if (app.isBt()) {
            tag += "变态版 ";
        }
        if (app.isNoAd()) {
            tag += "无广告 ";
        }
        if (app.isSafe()) {
            tag += "安全 ";
        }
        if (!TextUtils.isEmpty(app.getCrackCatName())) {
            tag += app.getCrackCatName() + " ";
        }

        if (!TextUtils.isEmpty(app.getCatName())) {
            tag += app.getCatName() + " ";
        }

        tv_desc.setText(tag);
    }

    private void initTabs() {
        // One tab per title, in the same order as the pages.
        for (String title : titles) {
            mTabEntities.add(new TabEntity(title));
        }
        tl.setTabData(mTabEntities);
        tl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab selection moves the pager, and the listener in initFrags moves the tab back
                // in step when the pager changes.
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initFrags() {

        pager.setAdapter(new Adapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tl.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves pages straight from frags; the count is 0 until bindUI has built the list.
     */
    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags == null ? 0 : frags.size();
        }

    }

    /**
     * 根据折叠比例调整顶部导航栏和头部内容的透明度.
     * verticalOffset 随上滑为负值, 取绝对值后除以最大滚动距离得到比例.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //获取整个偏移距离,若已知可忽略此步
        int maxScroll = appBarLayout.getTotalScrollRange();

        //计算比例,记得转换为float,否则为零
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        // The content scrim is cleared on every offset change so the collapsing toolbar never
        // draws its own overlay.
        collapsing_toolbar.setContentScrim(null);


        // Take maxScroll 500. An offset of -450 gives 0.9, so the nav bar, header and title all
        // get alpha 0.9 over the opaque background. An offset of -250 gives 0.5, so the background
        // is transparent and all three use 0.5.
        if (percentage >= 0.8) {   //接近折叠

            ViewHelper.setAlpha(navBar, percentage);
            ViewHelper.setAlpha(topContent, percentage);
            ViewHelper.setAlpha(tvNavTitle, percentage);
            navBar.setBackgroundResource(R.drawable.details_bj);

        } else {  // 未折叠
            navBar.setBackgroundResource(R.drawable.transparent);
            ViewHelper.setAlpha(tvNavTitle, percentage);

            // Near full expansion the header and nav bar stay fully opaque while the title keeps
            // fading. An offset of -50 of 500 gives 0.1: the title's alpha is 0.1, the others 1.
            if (percentage <= 0.2) {
                ViewHelper.setAlpha(topContent, 1);
                ViewHelper.setAlpha(navBar, 1);
            } else {
                ViewHelper.setAlpha(topContent, percentage);
                ViewHelper.setAlpha(navBar, percentage);
            }
        }
    }
}

/*
 * Hosts the main screen, which holds five tabbed child activities switched by a radio group, plus
 * a search hint bar, an avatar button, an update prompt and a banner ad. If the welcome step has
 * not run yet, setup only forwards to the welcome screen and finishes. Otherwise setup builds the
 * tabs, shows cached hot search words and then refreshes them from the API, and fetches config and
 * ad data. It registers on the event bus for login and profile changes, and handles any push
 * payload in the launch intent. onDestroy releases the banner, the word timer, the event bus
 * registration and the shared current-activity reference.
 */
package com.belmetra.app.ui.activities.main;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.hanks.htextview.HTextView;
import com.hanks.htextview.HTextViewType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.belmetra.app.MyApplication;
import com.belmetra.app.MyJPushReceiver;
import com.belmetra.app.R;
import com.belmetra.app.WelcomeActivity;
import com.belmetra.app.WelcomeActivity_;
import com.belmetra.app.api.ApiClient;
import com.belmetra.app.api.WelcomeResponse;
import com.belmetra.app.bean.AD;
import com.belmetra.app.bean.AppConfig;
import com.belmetra.app.bean.AppSearchKeyword;
import com.belmetra.app.bean.JPushBaseData;
import com.belmetra.app.event.LoginEvent;
import com.belmetra.app.event.UserInfoChangeEvent;
import com.belmetra.app.provider.CacheProvider;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.provider.DimenProvider;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.provider.UserPrefs_;
import com.belmetra.app.service.UpdateService;
import com.belmetra.app.ui.activities.app.ActAppDownloadManager_;
import com.belmetra.app.ui.activities.common.ActQRCode_;
import com.belmetra.app.ui.activities.search.ActSearch_;
import com.belmetra.app.utils.LightweightTimer;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.parceler.Parcels;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_tab_main)
public class ActMain extends TabActivity {
    @ViewById(R.id.nav_bar)
    ViewGroup navBar;
    @ViewById(R.id.tab_app)
    RadioButton tabApp;
    @ViewById(R.id.tab_game)
    RadioButton tabGame;
    @ViewById(R.id.tab_manager)
    RadioButton tabManager;
    @ViewById(R.id.tab_rank)
    RadioButton tabRank;
    @ViewById(R.id.tab_recommend)
    RadioButton tabRecommend;
    @ViewById(R.id.tv_search)
    HTextView tvSearch;
    @ViewById(R.id.ll_ad)
    ViewGroup adContainer;
    @ViewById(R.id.fl_update_tip)
    ViewGroup flUpdateTip;
    @ViewById(R.id.tv_update_content)
    TextView tvUpdateContent;
    @ViewById(R.id.main_radio)
    RadioGroup rg;
    @ViewById(R.id.nav_iv)
    ImageView iv;
    /**
     * Static, so the ad list is requested at most once per process, even when this activity is
     * recreated.
     */
    private static boolean isChecked = false;
    /**
     * Main-thread handler used to schedule banner reload retries.
     */
    Handler handler = new Handler();
    BannerView banner;
    private TabHost mTabHost;
    /**
     * Position of the next hot word to animate in; it wraps back to 0 after the last word.
     */
    private int wordIndex;
    /**
     * Rotates the hot words; held so it can be stopped before a new list is shown and in
     * onDestroy.
     */
    private LightweightTimer timer;
    @Pref
    UserPrefs_ prefs;

    @AfterViews
    void initViews() {

        Intent it = getIntent();
        // Until the welcome step has run, this activity only hands over and finishes. A push
        // payload travels on by copying all extras into the welcome intent. The zero transition
        // avoids a visible flash. None of the later setup runs on this path, so mTabHost and the
        // banner stay null.
        if (!WelcomeActivity.isInit) {
            if (it != null && it.getExtras() != null && it.getExtras().getParcelable("push_data") != null) {
                // 点击推送消息
                Intent itt = WelcomeActivity_.intent(this).get();
                itt.putExtras(it.getExtras());
                startActivity(itt);
                finish();
                overridePendingTransition(0, 0);
            } else {
                WelcomeActivity_.intent(this).start();
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            DimenProvider.getInstance().init(this);
            MyApplication.currentActivity = this;
            mTabHost = getTabHost();
            TabWidget tabWidget = mTabHost.getTabWidget();
            // Tabs are driven by the radio group below, so the built-in indicators and strip serve
            // no purpose.
            tabWidget.setStripEnabled(false);
            // Tab indexes 0 to 4 follow this addTab order, and the radio listener, navIv and the
            // back key handler all depend on it.
            mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0").setContent(ActRecommend_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1").setContent(ActRank_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("2").setContent(ActGames_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG4").setIndicator("3").setContent(ActApps_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG5").setIndicator("4").setContent(ActManager_.intent(this).get()));
            // Maps each radio id to a tab index. The nav bar is shown again on every change, and
            // only the manager tab (index 4) hides it. An id outside these five only re-shows the
            // nav bar.
            rg.setOnCheckedChangeListener((group, id) -> {
                navBar.setVisibility(View.VISIBLE);
                if (id == R.id.tab_recommend) {
                    mTabHost.setCurrentTab(0);
                } else if (id == R.id.tab_rank) {
                    mTabHost.setCurrentTab(1);
                } else if (id == R.id.tab_game) {
                    mTabHost.setCurrentTab(2);
                } else if (id == R.id.tab_app) {
                    mTabHost.setCurrentTab(3);
                } else if (id == R.id.tab_manager) {
                    mTabHost.setCurrentTab(4);
                    navBar.setVisibility(View.GONE);
                }
            });
            mTabHost.setCurrentTab(0);

            displayAvatar();

            tvSearch.setAnimateType(HTextViewType.EVAPORATE);
            // Cached words are shown at once. The network result below is cached for next time and
            // only shown now if the cache was empty or missing. This keeps a running rotation from
            // being replaced in mid-cycle.
            List<AppSearchKeyword> words = CacheProvider.getInstance().getListObject("search_hot_words",
                    AppSearchKeyword.class);
            if (words == null || words.size() < 1) {

            } else {
                showHotSearchwords(words);
            }
            ApiClient.getInstance().getService()
                    .getSearchKeywords()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ar -> {
                        if (ar != null && ar.size() > 0) {
                            CacheProvider.getInstance().putJson("search_hot_words", ar);
                            if (words == null || words.size() == 0) {
                                showHotSearchwords(ar);
                            }
                        }
                    }, Throwable::printStackTrace);

            // Config is fetched only when none is held yet. A server versionCode above the
            // installed one raises the prompt; for example, installed 10 and server 12 shows it,
            // while 12 and 12 does not. Errors from this request are ignored.
            if (DataProvider.getInstance().getConfig() == null) {
                ApiClient.getInstance().getService()
                        .getWelcomeData(getPackageName())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ar -> {
                            if (ar.getConfig() != null) {
                                DataProvider.getInstance().setConfig(ar.getConfig());
                                try {
                                    int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                    if (version < ar.getConfig().getVersionCode()) {
                                        popUpdateView(ar.getConfig());
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, throwable -> {
                        });
            }

            // The flag is set before the request returns, so a failed fetch is not retried in this
            // process. Each picture is loaded through the image loader with an empty listener to
            // warm its cache.
            if (!isChecked) {
                isChecked = true;
                ApiClient.getInstance().getService()
                        .getADList(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ar -> {
                            if (ar != null) {
                                CacheProvider.getInstance().putJson("ads", ar);
                                for (AD ad : ar) {
                                    ImageLoader.getInstance().loadImage(ad.picUrl, new SimpleImageLoadingListener() {

                                    });
                                }
                            }
                        }, Throwable::printStackTrace);
            }

            // Needed for the onEventMainThread handlers below, and balanced by the unregister in
            // onDestroy.
            EventBus.getDefault().register(this);

            // Handles a push payload delivered with the launching intent. Later payloads arrive
            // through onNewIntent.
            processPushInfo(getIntent());
            initAD();

        }
    }

    private void initAD() {
        // The refresh interval and the listener are set before the first loadAD. The view is added
        // to the container afterwards, replacing anything that was there.
        banner = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        // 设置广告轮播时间，单位为秒
        banner.setRefresh(30);
        banner.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                // With no ad, the container is hidden and a reload is tried again one second
                // later. The null check stops a retry after onDestroy has released the banner.
                adContainer.setVisibility(View.GONE);
                handler.postDelayed(() -> {
                    if (banner != null) {
                        banner.loadAD();
                    }
                }, 1000);
            }

            @Override
            public void onADReceiv() {
                // The container becomes visible again only once an ad has actually arrived.
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        banner.loadAD();
        adContainer.removeAllViews();
        adContainer.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Click(R.id.tv_cancel)
    void closeUpdateTip() {
        // With a forced update, cancel leaves the prompt visible, so the user can only continue
        // through the download button.
        AppConfig config = DataProvider.getInstance().getConfig();
        if (!config.isForceUpdate()) {
            flUpdateTip.setVisibility(View.GONE);
        }
    }

    @Click(R.id.tv_right)
    void startToDownloadUpdateFile() {
        // Hides the prompt and starts the update service. That service is expected to read the
        // config stored earlier.
        flUpdateTip.setVisibility(View.GONE);
        startService(new Intent(this, UpdateService.class));
    }

    private void popUpdateView(AppConfig config) {
        // The prompt is shown only when the user preference allows automatic update notices.
        if (prefs.autoPopUpdateInfo().get()) {
            tvUpdateContent.setText(config.getUpdateContent());
            flUpdateTip.setVisibility(View.VISIBLE);
        }
    }

    private void showHotSearchwords(List<AppSearchKeyword> words) {
        // Any earlier rotation is stopped first, so two timers never animate the same view.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        // An empty list leaves the text as it is. A single word is set once with no timer. With
        // more words, the first is set at once and the timer animates the rest every 3000 ms. For
        // example, with words A, B and C the sequence is A, then B, C, A, B and so on.
        if (words.size() == 0) {
            // just do nothing
        } else if (words.size() == 1) {
            tvSearch.setText(words.get(0).getKeyword());
        } else {
            tvSearch.setText(words.get(0).getKeyword());
            wordIndex = 1;
            timer = new LightweightTimer(() -> {
                tvSearch.animateText(words.get(wordIndex).getKeyword());
                wordIndex++;
                if (wordIndex >= words.size()) {
                    wordIndex = 0;
                }
            }, 3000);
            timer.start();
        }
    }

    @Click(R.id.nav_iv)
    void navIv() {
        // The avatar click selects the manager tab through the radio group, so the same listener
        // switches the tab and hides the nav bar.
        rg.check(R.id.tab_manager);
    }

    @Click(R.id.iv_qrcode)
    void qrcode() {
        ActQRCode_.intent(this).start();
    }

    @Click(R.id.ll_search)
    void search() {
        ActSearch_.intent(this).start();
    }

    @Click(R.id.iv_download)
    void download() {
        ActAppDownloadManager_.intent(this).start();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LoginEvent event) {
        displayAvatar();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserInfoChangeEvent event) {
        displayAvatar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processPushInfo(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        MyApplication.currentActivity = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void displayAvatar() {
        // A logged-in user gets the avatar thumbnail through the image loader. Otherwise the
        // default head drawable is shown.
        if (DataProvider.getInstance().isLogin()) {
            ImageLoader.getInstance().displayImage(DataProvider.getInstance().getUser().getAvatarThumbUrl(), iv, DisplayImageHelper
                    .avatarList());
        } else {
            iv.setImageResource(R.drawable.load_me_head);
        }
    }

    private void processPushInfo(Intent it) {
        // The payload is unwrapped from its parcel and removed from the intent before the jump, so
        // the same push is not handled twice.
        if (it != null && it.getExtras() != null && it.getExtras().getParcelable("push_data") != null) {
            JPushBaseData data = Parcels.unwrap(it.getExtras().getParcelable("push_data"));
            // getExtras() returns a copy, so the extra has to be removed from the intent itself
            it.removeExtra("push_data");
            MyJPushReceiver.jumpToActivity(this, data);
        }
    }

    /**
     * Kept so the exit hint can be cancelled when the second back press finishes the activity.
     */
    private Toast toast;
    /**
     * Counts back presses in the exit sequence. It only goes back to 0 when a second press comes
     * too late.
     */
    private int backTimes = 0;
    /**
     * Time of the first back press, used to measure the 2000 ms exit window.
     */
    private long backStartTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back from any other tab first returns to the recommend tab. On that tab, back first
            // dismisses a visible update prompt, even a forced one, before the exit sequence
            // starts.
            if (mTabHost.getCurrentTab() != 0) {
                rg.check(R.id.tab_recommend);
            } else {
                if (flUpdateTip.getVisibility() == View.VISIBLE) {
                    flUpdateTip.setVisibility(View.GONE);
                } else {
                    // The first press shows the hint and starts the timer. A second press within
                    // 2000 ms finishes the activity. For example, presses at 0 ms and 1500 ms
                    // exit. Presses at 0 ms and 2500 ms only reset the counter, so the next press
                    // shows the hint again.
                    if (backTimes == 0) {
                        backTimes++;
                        backStartTime = System.currentTimeMillis();
                        toast = Toast.makeText(ActMain.this, "再按一次退出" + getResources()
                                .getString(R.string.app_name), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        if (System.currentTimeMillis() - backStartTime <= 2000) {
                            toast.cancel();
                            finish();
                        } else {
                            backTimes = 0;
                        }
                    }
                }
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

}

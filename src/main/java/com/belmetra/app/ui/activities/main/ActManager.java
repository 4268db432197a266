/*
 * Shows who is logged in and sends taps to the account, download, setting and feedback screens.
 * The header is rebuilt from the stored user on every onResume, so changes made to that user while
 * on the opened screens show on return. The header tap chooses between profile and login using the
 * same login check.
 */
package com.belmetra.app.ui.activities.main;

import android.widget.ImageView;
import android.widget.TextView;

import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.bean.User;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.ui.activities.account.ActLogin_;
import com.belmetra.app.ui.activities.account.ActProfile_;
import com.belmetra.app.ui.activities.app.ActAppDownloadManager_;
import com.belmetra.app.ui.activities.setting.ActFeedback_;
import com.belmetra.app.ui.activities.setting.ActSystemSetting_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** The "mine" tab: the user (or the login entry) and the entries to downloads, settings and feedback. */
@EActivity(R.layout.act_manager)
public class ActManager extends BaseActivity {
    @ViewById(R.id.iv_avatar)
    ImageView ivAvatar;
    @ViewById(R.id.tv_nick)
    TextView tvNick;

    @Override
    protected void onResume() {
        super.onResume();
        // coming back from login or the profile shows the user as stored
        showUser();
    }

    private void showUser() {
        if (isLogin()) {
            User user = DataProvider.getInstance().getUser();
            tvNick.setText(user.getNick());
            DisplayImageHelper.displayImage(user.getAvatarThumbUrl(), ivAvatar, DisplayImageHelper.avatarList());
        } else {
            // When logged out, a login prompt and the bundled default head image replace any
            // earlier user's nick and avatar.
            tvNick.setText("点击登录");
            ivAvatar.setImageResource(R.drawable.load_me_head);
        }
    }

    @Click(R.id.ll_user)
    void user() {
        // Checked at tap time, not at the last onResume.
        if (isLogin()) {
            ActProfile_.intent(context).start();
        } else {
            ActLogin_.intent(context).start();
        }
    }

    @Click(R.id.tv_download_manager)
    void downloads() {
        ActAppDownloadManager_.intent(context).start();
    }

    @Click(R.id.tv_setting)
    void setting() {
        ActSystemSetting_.intent(context).start();
    }

    @Click(R.id.tv_feedback)
    void feedback() {
        ActFeedback_.intent(context).start();
    }
}

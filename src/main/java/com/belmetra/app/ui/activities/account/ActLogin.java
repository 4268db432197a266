/*
 * Checks that the trimmed name and the password are non-empty, then shows a spinner and calls the
 * login API. On the main thread it either stores the returned user, posts a LoginEvent and closes,
 * or shows the server's error. A network failure shows the network-error toast.
 */
package com.belmetra.app.ui.activities.account;

import android.text.TextUtils;
import android.widget.EditText;

import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.event.LoginEvent;
import com.belmetra.app.provider.DataProvider;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 登录：用户名和密码登录，保存用户和令牌后关闭
 */
@EActivity(R.layout.act_login)
public class ActLogin extends BaseActivity {

    @ViewById(R.id.edit_name) EditText editName;

    @ViewById(R.id.edit_password) EditText editPassword;

    @Click(R.id.btn_login)
    void login() {
        String name = editName.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces are sent as typed.
        String password = editPassword.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            toast("请输入用户名和密码！");
            return;
        }
        KProgressHUD hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("登录中...")
                .show();
        api.login(name, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    hud.dismiss();
                    if (ar.isSuccess()) {
                        // withToken true keeps the token that came with the result instead of the
                        // stored one.
                        DataProvider.getInstance().login(ar.getResult(), true);
                        // Posted after the user is stored, so subscribers reading DataProvider see
                        // the new login.
                        EventBus.getDefault().post(new LoginEvent());
                        finish();
                    } else {
                        toast(ar.getError());
                    }
                }, t -> {
                    hud.dismiss();
                    toastNetworkError();
                });
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }
}

/*
 * Shows the signed-in user's profile and lets them change avatar, gender, signature and nickname,
 * or log out. Once the views are injected, a relogin call fetches the current user from the
 * server, and bindData fills the screen and stores that user in the user field. The edit handlers
 * do nothing while that field is still null. Each successful edit updates the in-memory user,
 * saves it again through DataProvider, refreshes the matching view and posts a UserInfoChangeEvent
 * for other listeners. Changing the avatar chains two activities through request codes: the picker
 * returns an image path, ClipPictureActivity crops it, and the cropped file is uploaded.
 */
package com.belmetra.app.ui.activities.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.api.DetailResponse;
import com.belmetra.app.bean.User;
import com.belmetra.app.event.UserInfoChangeEvent;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.provider.DisplayImageHelper;
import com.belmetra.app.ui.activities.common.ClipPictureActivity;
import com.belmetra.app.ui.widgets.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户(个人主页)
 */
@EActivity(R.layout.act_account_profile)
public class ActProfile extends BaseActivity {

    //请求码：选择图片
    private static final int SELECT_IMAGE = 999;

    //请求码：裁剪图片
    private static final int SELECT_CROP_IMAGE = 998;

    //文字：返回
    @ViewById(R.id.btn_nav_back) TextView btnNavBack;

    //头像
    @ViewById(R.id.iv) RoundedImageView iv;

    //文字：昵称
    @ViewById(R.id.tv_nick) TextView tvNick;

    //文字：性别
    @ViewById(R.id.tv_gender) TextView tvGender;

    //文字：签名
    @ViewById(R.id.tv_sign) TextView tvSign;

    //文字：电话
    @ViewById(R.id.tv_phone) TextView tvPhone;

    //个人信息
    private User user;

    @AfterViews
    void init() {
        // Asks the server for the current user instead of reading a cached copy. If the call
        // fails, only a toast is shown, user stays null and every edit button that checks user
        // stays inert.
        api.relogin(new Callback<DetailResponse<User>>() {
            @Override
            public void success(DetailResponse<User> ar, Response response) {
                bindData(ar.data);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                toastNetworkError();
            }
        });
    }

    /**
     * Assigns user first, which enables the click handlers. It then saves this fresh copy through
     * DataProvider so the locally held user matches what the server returned.
     */
    private void bindData(User data) {
        user = data;
        tvNick.setText(data.getNick());
        tvGender.setText(data.getGenderDesc());
        tvSign.setText(data.getSign());
        // TextUtils.isEmpty treats null and "" alike, so both show the placeholder text instead of
        // a blank field.
        if(TextUtils.isEmpty(data.getPhone())) {
            tvPhone.setText("未绑定手机");
        } else {
            tvPhone.setText(data.getPhone());
        }
        DisplayImageHelper.displayImage(data.getAvatarThumbUrl(), iv, DisplayImageHelper.profileAvatar());
        DataProvider.getInstance().login(data, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored at both steps, so backing out of the picker or
        // the cropper leaves the avatar unchanged.
        if(resultCode == RESULT_OK) {
            if(requestCode == SELECT_IMAGE) {
                //选择图片返回，进入裁剪
                List<String> paths = data.getStringArrayListExtra("select_result");
                if(paths != null && paths.size() > 0) {
                    Intent it = new Intent(this, ClipPictureActivity.class);
                    it.putExtra("path", paths.get(0));
                    startActivityForResult(it, SELECT_CROP_IMAGE);
                }
            } else if(requestCode == SELECT_CROP_IMAGE) {
                //裁剪完成，上传头像
                KProgressHUD hud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("上传头像中...")
                        .show();

                // ClipPictureActivity returns the cropped file path under the same "path" key that
                // was used to send it the source image.
                String path = data.getStringExtra("path");
                api.uploadAvatar(new TypedFile("image/jpeg", new File(path)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ar) -> {
                            hud.dismiss();
                            if(ar.isSuccess()) {
                                // All four avatar fields are copied from the result so the saved
                                // user never mixes old and new avatar URLs.
                                user.setAvatar(ar.getResult().getAvatar());
                                user.setAvatarLargeUrl(ar.getResult().getAvatarLargeUrl());
                                user.setAvatarOriginUrl(ar.getResult().getAvatarOriginUrl());
                                user.setAvatarThumbUrl(ar.getResult().getAvatarThumbUrl());
                                DataProvider.getInstance().login(user, false);
                                ImageLoader.getInstance().displayImage("file://" + path, iv, DisplayImageHelper.profileAvatar());
                                EventBus.getDefault().post(new UserInfoChangeEvent());
                            } else {
                                toast("上传头像失败：" + ar.getError());
                            }
                        }, (t) -> {
                            hud.dismiss();
                            toastNetworkError();
                        });
            }
        }
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    /**
     * Asks for confirmation first. Only the positive button clears the session through
     * DataProvider.logout and closes the screen; the negative button does nothing.
     */
    @Click(R.id.tv_logout)
    void logout() {
        new AlertDialog.Builder(this)
                .setMessage("是否注销账号？")
                .setPositiveButton("注销", (dailog, i) -> {
                    DataProvider.getInstance().logout();
                    finish();
                })
                .setNegativeButton("放弃", (dialog, i) -> {

                })
                .create()
                .show();

    }

    /**
     * Starts the avatar flow. The picker allows the camera and at most one image, and its result
     * comes back to onActivityResult under SELECT_IMAGE.
     */
    @Click(R.id.btn_avatar)
    void avatar() {
        if(user != null) {
            Intent it = new Intent(context, MultiImageSelectorActivity.class);
            it.putExtra("show_camera", true);
            it.putExtra("max_select_count", 1);
            it.putExtra("select_count_mode", 0);
            startActivityForResult(it, SELECT_IMAGE);
        }
    }

    @Click(R.id.btn_gender)
    void gender() {
        if(user != null) {
            // Gender codes 0, 1 and 2 are used as indexes into the three dialog items, in order.
            // Any stored value outside that range preselects item 0.
            int choices = user.getGender();
            if(choices < 0 || choices > 2) {
                choices = 0;
            }
            // Reset before every dialog so that pressing confirm without tapping an item passes
            // -1, which changeGender treats as no change. Example: stored gender 1, the user
            // confirms at once, selectChoices stays -1, and no request is sent.
            selectChoices = -1;
            new AlertDialog.Builder(context)
                    .setTitle("修改性别")
                    .setSingleChoiceItems(new CharSequence[]{"保密", "男", "女"}, choices, (dialog, which) -> {
                        selectChoices = which;
                    })
                    .setNegativeButton("取消", (dialog, which) -> {

                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        changeGender(selectChoices);
                    })
                    .create().show();
        }
    }

    /**
     * Holds the item last tapped in the gender dialog. It is a field because the item listener and
     * the confirm listener are separate lambdas, and lambdas cannot assign a shared local.
     */
    private int selectChoices = -1;

    /**
     * Does nothing for -1 or for the gender already stored. Otherwise it sends the code as a
     * decimal string (2 becomes "2").
     */
    private void changeGender(int gender) {
        if(gender != -1 && gender != user.getGender()) {
            KProgressHUD hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("正在修改性别...")
                    .show();
            api.changeUserInfo("gender", ""+gender)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((ar) -> {
                        hud.dismiss();
                        if(ar.isSuccess()) {
                            // The model is updated before the label is set, because the label text
                            // is read back from getGenderDesc.
                            user.setGender(gender);
                            tvGender.setText(user.getGenderDesc());
                            DataProvider.getInstance().login(user, false);
                            toast("修改性别成功！");
                            EventBus.getDefault().post(new UserInfoChangeEvent());
                        } else {
                            toast("修改性别失败：" + ar.getError());
                        }
                    }, (t) -> {
                        hud.dismiss();
                        toastNetworkError();
                    });
        }
    }

    @Click(R.id.btn_sign)
    void sign() {
        if(user != null) {
            // Reuses the nickname edit layout for the signature. The field is prefilled with the
            // current signature, and the clear button empties it.
            View view = getLayoutInflater().inflate(R.layout.view_change_nick, null);
            EditText editNick = (EditText) view.findViewById(R.id.edit_nick);
            editNick.setText(user.getSign());
            editNick.setHint("请输入签名2-20个字符以内");
            view.findViewById(R.id.btn_clear).setOnClickListener((v) -> {
                editNick.setText("");
            });
            new AlertDialog.Builder(this)
                    .setTitle("修改签名")
                    .setView(view)
                    .setNegativeButton("取消", (dialog, which) -> {

                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        String input = editNick.getText().toString();
                        // An empty input and a length outside 2 to 20 each get their own toast and
                        // send no request. String.length counts UTF-16 units, so one Chinese
                        // character counts as 1.
                        if(TextUtils.isEmpty(input)) {
                            toast("不能为空！");
                        } else if(input.length() < 2 || input.length() > 20) {
                            toast("签名请保持在2-20个字符以内");
                        } else {
                            KProgressHUD hud = KProgressHUD.create(context)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setLabel("正在修改...")
                                    .show();
                            // A request is sent only when the trimmed input differs from the
                            // stored signature; otherwise the HUD just shown is closed at once.
                            // Example: stored "hello" and input "hello " trim to equal strings, so
                            // nothing is sent.
                            if(!input.trim().equals(user.getSign())) {
                                api.changeUserInfo("sign", input)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe((ar) -> {
                                            hud.dismiss();
                                            if(ar.isSuccess()) {
                                                // On success the label and the model both take the
                                                // input as typed, untrimmed, matching what was sent
                                                // to the server.
                                                tvSign.setText(input);
                                                user.setSign(input);
                                                DataProvider.getInstance().login(user, false);
                                                toast("修改签名成功！");
                                                EventBus.getDefault().post(new UserInfoChangeEvent());
                                            } else {
                                                toast("修改签名失败：" + ar.getError());
                                            }
                                        }, (t) -> {
                                            hud.dismiss();
                                            toastNetworkError();
                                        });
                            } else {
                                hud.dismiss();
                            }
                        }
                    })
                    .create().show();
        }
    }

    @Click(R.id.btn_nick)
    void nick() {
        if(user != null) {
            // Follows the same flow as sign(), applied to the nickname and with no hint set,
            // prefilled with the current nickname.
            View view = getLayoutInflater().inflate(R.layout.view_change_nick, null);
            EditText editNick = (EditText) view.findViewById(R.id.edit_nick);
            editNick.setText(user.getNick());
            view.findViewById(R.id.btn_clear).setOnClickListener((v) -> {
                editNick.setText("");
            });
            new AlertDialog.Builder(this)
                    .setTitle("修改昵称")
                    .setView(view)
                    .setNegativeButton("取消", (dialog, which) -> {

                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        String input = editNick.getText().toString();
                        if(TextUtils.isEmpty(input)) {
                            toast("请输入昵称！");
                        } else if(input.length() < 2 || input.length() > 20) {
                            toast("昵称请保持在2-20个字符以内");
                        } else {
                            KProgressHUD hud = KProgressHUD.create(context)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setLabel("正在修改昵称...")
                                    .show();
                            // Compares the trimmed input with the stored nickname, as in sign().
                            // An unchanged name closes the HUD without sending a request.
                            if(!input.trim().equals(user.getNick())) {
                                api.changeUserInfo("nick", input)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe((ar) -> {
                                            hud.dismiss();
                                            if(ar.isSuccess()) {
                                                // On success the label, the model, the saved copy
                                                // and the UserInfoChangeEvent listeners all receive
                                                // the new nickname.
                                                tvNick.setText(input);
                                                user.setNick(input);
                                                DataProvider.getInstance().login(user, false);
                                                toast("修改昵称成功！");
                                                EventBus.getDefault().post(new UserInfoChangeEvent());
                                            } else {
                                                toast("修改昵称失败：" + ar.getError());
                                            }
                                        }, (t) -> {
                                            hud.dismiss();
                                            toastNetworkError();
                                        });
                            } else {
                                hud.dismiss();
                            }
                        }
                    })
                    .create().show();
        }
    }

    @Click(R.id.btn_phone)
    void phone() {
        if(user == null) {
        }
    }
}

/*
 * Collects free-text feedback and submits it with the current user's id, after checking that its
 * length is between 15 and 300 characters. While the request runs, a progress HUD blocks the
 * screen. Failures are shown as toasts, and the screen closes 1.2 seconds after a successful
 * submit. On setup it fills the group-chat labels and makes the group number copy to the clipboard
 * on tap.
 */
package com.belmetra.app.ui.activities.setting;

import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.provider.DataProvider;
import com.belmetra.app.ui.MyButton;
import com.belmetra.app.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_feedback)
public class ActFeedback extends BaseActivity {

    @ViewById(R.id.tv_qq_group_title)
    TextView tvQqGroupTitle;

    @ViewById(R.id.tv_qq_group)
    TextView tvQqGroup;

    @ViewById(R.id.edit_content)
    EditText editContent;

    @ViewById(R.id.btn_nav_post)
    MyButton btnNavPost;

    @AfterViews
    void init() {
        tvQqGroupTitle.setText(String.format("建议直接加%s交流群，我们将第一时间处理", getResources().getString(R.string.app_name)));
        tvQqGroup.setText(String.format("QQ群号：%s（点击复制群号）", "123456789"));
        tvQqGroup.setOnClickListener(v -> {
            StringUtils.copyToClipboard(context, "123456789");
            toast("QQ群号已复制！");
        });
    }

    @Click(R.id.btn_nav_post)
    void post() {
        String content = editContent.getText().toString();
        // Counts UTF-16 chars, so 14 chars (or empty) is rejected, while 15 and 300 both pass and
        // 301 fails.
        if(content.length() > 300 || content.length() < 15){
            toast("留言内容字符请保持在15~300个字符以内！");
            return;
        }

        // Not cancellable, so the HUD stays up until one of the two subscribe callbacks dismisses
        // it, which keeps the post button unreachable meanwhile.
        KProgressHUD hud = KProgressHUD.create(context).setLabel("提交中，请稍等...").setCancellable(false);
        hud.show();

        // Results are moved to the main thread because both callbacks touch the HUD and show
        // toasts.
        api.feedback(content, DataProvider.getInstance().getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    hud.dismiss();
                    // A response that arrives but reports failure shows the server's error text,
                    // whereas transport failures land in the error callback below.
                    if (!data.isSuccess()) {
                        toast("提交失败：" + data.getError());
                        return;
                    }
                    toast("提交成功，感谢您的意见！");
                    // The delay leaves the success toast visible before the activity closes.
                    handler.postDelayed(() -> finish(), 1200);
                }, error -> {
                    hud.dismiss();
                    toastNetworkError();
                });
    }

    /**
     * Created when the activity is constructed, so it binds to the main looper and the delayed
     * finish runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }
}

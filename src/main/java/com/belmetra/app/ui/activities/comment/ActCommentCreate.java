/*
 * Runs a screen where a logged-in user rates an app, writes a comment and attaches up to four
 * photos, then uploads them all as one multipart request. A rating stream and a text stream
 * together enable the send button. The photos live in a list of wrappers that a grid adapter
 * draws, and that list is also what gets uploaded. An empty wrapper at the end of the list acts as
 * the "add photo" cell. On send, any file of 500 KB or more is compressed on a worker thread
 * first, and then the upload runs back on the UI thread.
 */
package com.belmetra.app.ui.activities.comment;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.jakewharton.rxbinding.widget.RxRatingBar;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belmetra.app.BaseActivity;
import com.belmetra.app.R;
import com.belmetra.app.event.UserCreateProductCommentEvent;
import com.belmetra.app.provider.DimenProvider;
import com.belmetra.app.ui.activities.account.ActLogin_;
import com.belmetra.app.utils.BitmapUtils;
import com.belmetra.app.utils.DisplayUtils;
import com.belmetra.app.utils.HardwareUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_app_comment_create_v2)
public class ActCommentCreate extends BaseActivity {
    /**
     * Cell size in pixels as {width, height}. It is kept square and computed once in
     * initGridImages before the adapter reads it.
     */
    private int[] gridItemWH;
    /**
     * Shared by the grid adapter, the picker result, the delete button and the upload. Entries
     * with a null or empty photo are the "add" placeholder, and the list is kept to at most four
     * entries with at most one placeholder.
     */
    private List<ImageWrapper> imageWrappers;
    private ImageGridAdapter adapter;
    private KProgressHUD loadingDialog;
    private Observable<Float> obRating;
    private Observable<CharSequence> obContent;

    @ViewById(R.id.edit_content) EditText editContent;
    @ViewById(R.id.btn_send) Button btnSend;
    @ViewById(R.id.grid) GridView gv;
    @ViewById(R.id.rb) RatingBar rb;

    @Extra int appId;
    private List<String> photoModels;

    /**
     * Request code that onActivityResult matches to tell the image picker's result apart.
     */
    private static final int SELECT_IMAGE = 999;

    @AfterViews
    void init(){

        // A user who is not logged in is sent to the login screen with no transition animation.
        // Returning here skips all the bindings, so nothing below runs for a closing activity.
        if(!isLogin()){
            ActLogin_.intent(context).start();
            finish();
            overridePendingTransition(0,0);
            return;
        }

        // replay(1).refCount() lets the combineLatest below and the zero-rating guard share one
        // rating subscription, with the latest value replayed to a late subscriber.
        obRating = RxRatingBar.ratingChanges(rb).replay(1).refCount();
        obContent = RxTextView.textChanges(editContent);

        // Send is enabled only when the rating is above 0 and the text is 3 to 300 characters
        // long. For example, rating 4 with "ok" (2 chars) stays disabled, and "good" enables it.
        // combineLatest emits nothing until both streams have produced a value.
        Observable.combineLatest(obRating, obContent, (rating, content) -> rating > 0 && (content.length() >= 3 && content.length() <= 300))
                .subscribe(enable -> btnSend.setEnabled(enable));

        // Pushes a rating of 0 back to 1, so a sent rating is never below 1.
        obRating.subscribe(rating -> {
            if(rating == 0) rb.setRating(1);
        });

        initGridImages();

        btnSend.setOnClickListener(v -> publish());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == SELECT_IMAGE){
            // Appended paths land after the current placeholder. With [p1, empty] and two picks
            // the list becomes [p1, empty, p2, p3], and sortImageGrids then moves the placeholder
            // to the end.
            List<String> paths = data.getStringArrayListExtra("select_result");
            if(paths != null && paths.size() > 0){
                for(String path : paths){
                    ImageWrapper iw = new ImageWrapper();
                    iw.photo = path;
                    imageWrappers.add(iw);
                }
                // Resetting the adapter makes the grid redraw from the changed list.
                sortImageGrids();
                gv.setAdapter(adapter);
            }
        }
    }

    @Click(R.id.btn_send)
    void publish(){

        String content = editContent.getText().toString();

        loadingDialog = KProgressHUD.create(this)
                .setLabel("发表评价中...")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        // Text form fields of the multipart request. Numbers are sent as strings, so the rating
        // goes as text such as "4.0".
        Map<String, TypedString> params = new HashMap<>();
        params.put("app_id", new TypedString(appId+""));
        params.put("content", new TypedString(content));
        params.put("star", new TypedString(rb.getRating() + ""));
        params.put("phone_model", new TypedString(HardwareUtils.getPhoneModel()));

        boolean isNeedZip = false;
        if(imageWrappers != null){
            for(int i=0;i<imageWrappers.size();i++){
                ImageWrapper iw = imageWrappers.get(i);
                if(iw.photo != null){
                    File file = new File(iw.photo);
                    // Threshold is 1024*500 = 512000 bytes. A 600000-byte photo is flagged, and a
                    // 300000-byte one is sent as it is.
                    if(file.length() >= 1024 * 500){
                        iw.needZip = true;
                        isNeedZip = true;
                    }
                }
            }
        }

        if(isNeedZip){
            new Thread(() -> {

                //压缩上传图片
                for(int i=0;i<imageWrappers.size();i++){
                    ImageWrapper iw = imageWrappers.get(i);
                    // isZip stops a photo that was already compressed on an earlier send attempt
                    // from being compressed again, since its path now points at the compressed
                    // copy.
                    if(iw.photo != null && iw.needZip && iw.isZip == false){
                        UUID uuid = UUID.randomUUID();
                        String dir = getFilesDir().getAbsolutePath() + "/uploads/compresses/";
                        File file = new File(dir);
                        if(!file.exists()){
                            file.mkdirs();
                        }
                        // A random UUID name keeps each compressed copy from overwriting another
                        // in the shared directory.
                        String target = dir + uuid.toString() + ".jpg";
                        BitmapUtils.compressImage(iw.photo, target);
                        iw.photo = target;
                        iw.isZip = true;
                    }
                }

                // The upload and the dialog handling run on the UI thread, so the worker hands
                // back only after every flagged photo has been replaced.
                runOnUiThread(() -> {
                    submit(params);
                });
            }).start();
        }else{
            submit(params);
        }
    }

    private void submit(Map<String, TypedString> params){

        // identity keys let every image go under the same "pics[]" field
        Map<String, TypedFile> files = new IdentityHashMap<>();
        if(imageWrappers != null) {
            for (int i = 0; i < imageWrappers.size(); i++) {
                ImageWrapper iw = imageWrappers.get(i);
                if (iw.photo != null) {
                    // new String makes each key a distinct object. A plain literal would be the
                    // same interned instance each time, and the map would keep only one photo.
                    files.put(new String("pics[]"), new TypedFile("image/jpeg", new File(iw.photo)));
                }
            }
        }

        // Results are observed on the main thread because the callbacks dismiss the dialog, show
        // toasts and finish the activity.
        api.createComment(params, files)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ar -> {
                loadingDialog.dismiss();
                // On success the result gets this appId and is posted on EventBus before the
                // screen closes. On failure the screen stays open so the user can retry.
                if(ar.isSuccess()){
                    ar.getResult().setAppId(appId);
                    EventBus.getDefault().post(new UserCreateProductCommentEvent(ar.getResult()));
                    finish();
                }else{
                    toast("发表评价失败："+ar.getError());
                }
            },
            throwable -> {
                // Network or parse errors dismiss the progress dialog as well, so it never stays
                // on screen after a failed request.
                loadingDialog.dismiss();
                toastNetworkError();
                throwable.printStackTrace();
            });
    }

    @Click(R.id.btn_back)
    void back(){
        boolean hasImage = false;
        if(imageWrappers != null){
            for(ImageWrapper iw : imageWrappers){
                if(!TextUtils.isEmpty(iw.photo)){
                    hasImage = true;
                    break;
                }
            }
        }

        // Closes at once only when both the text and the photos are empty. Otherwise a confirm
        // dialog guards against losing the draft.
        if(TextUtils.isEmpty(editContent.getText().toString()) && hasImage == false){
            finish();
        }else{
            new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您的评论尚未发布，确定退出吗？")
                .setPositiveButton("退出", (dialog,which) ->{
                    finish();
                })
                .setNegativeButton("取消", (dialog,which) ->{
                })
                .create()
                .show();
        }
    }



    private void initGridImages(){
        this.gridItemWH = BitmapUtils.getDrawableWH(this, R.drawable.plus_picuter);
        // Four columns with five 10dp gaps across the screen width. If the screen is 1080px and
        // 10dp is 30px, the result is (1080 - 150) / 4 = 232 (truncated). Both entries are
        // overwritten, so only the returned array is kept.
        gridItemWH[0] = (int) ((DimenProvider.getInstance().getScreenSize()[0] - DisplayUtils.dip2px(context, 10.0F)*5) / 4.0F);
        gridItemWH[1] = gridItemWH[0];
        this.imageWrappers = new ArrayList<>();
        if(this.photoModels != null && photoModels.size() > 0) {
            for(String photo : photoModels) {
                ImageWrapper wrapper = new ImageWrapper();
                wrapper.photo = photo;
                imageWrappers.add(wrapper);
            }
        }
        // A placeholder is added only while there is room for another photo.
        if(imageWrappers.size() < 4) {
            ImageWrapper wrapper = new ImageWrapper();
            imageWrappers.add(wrapper);
        }
        adapter = new ImageGridAdapter();
        gv.setColumnWidth(gridItemWH[0]);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> {
            ImageWrapper iw = imageWrappers.get(position);
            // Tapping the placeholder opens the picker. max_select_count is 4 minus the photos
            // already chosen, so with 3 chosen only 1 more can be picked.
            if(iw.photo == null){
                int imagesCount = 0;
                for(ImageWrapper imageWrapper : imageWrappers){
                    if(imageWrapper.photo != null) imagesCount++;
                }

                Intent it = new Intent(context, MultiImageSelectorActivity.class);
                it.putExtra("show_camera", true);
                it.putExtra("max_select_count", 4 - imagesCount);
                it.putExtra("select_count_mode", 1);
                startActivityForResult(it, SELECT_IMAGE);
            }else{
                ArrayList<String> paths = new ArrayList<>();
                for(ImageWrapper imageWrapper : imageWrappers){
                    if(imageWrapper.photo != null) paths.add(imageWrapper.photo);
                }
            }
        });
    }

    /**
     * Drops the first placeholder and appends a fresh one at the end if fewer than four entries
     * remain. If no placeholder exists, one is appended. For example, deleting p2 from [p1, p2,
     * p3, p4] gives [p1, p3, p4, empty].
     */
    private void sortImageGrids(){
        ImageWrapper needRemoveImageWrapper = null;
        for(ImageWrapper iw : imageWrappers){
            if(TextUtils.isEmpty(iw.photo)){
                needRemoveImageWrapper = iw;
                break;
            }
        }
        if(needRemoveImageWrapper != null){
            imageWrappers.remove(needRemoveImageWrapper);
            if(imageWrappers.size() < 4) {
                imageWrappers.add(new ImageWrapper());
            }
        }else{
            imageWrappers.add(new ImageWrapper());
        }
    }

    /**
     * A null photo marks the "add" cell. Upload and compression skip such entries.
     */
    public static class ImageWrapper {
        public String photo;
        /**
         * Set in publish when the file is at least 500 KB.
         */
        protected boolean needZip;
        /**
         * Set after compression, once photo points at the compressed file.
         */
        protected boolean isZip;
    }

    private class ImageGridAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return imageWrappers.size();
        }

        @Override
        public Object getItem(int position) {
            return imageWrappers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ImageWrapper iw = imageWrappers.get(position);
            ImageView img;
            Button btnDelete;

            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_publish_comment_grid, parent, false);
            }
            img = (ImageView) convertView.findViewById(R.id.img);
            btnDelete = (Button) convertView.findViewById(R.id.btn_delete);

            // Cells are recycled, so the size is written only when a view does not match the
            // computed square yet.
            if(img.getLayoutParams().width != gridItemWH[0]) {
                img.getLayoutParams().width = gridItemWH[0];
                img.getLayoutParams().height = gridItemWH[1];
            }

            // The placeholder shows a centered add icon and no delete button. Photos are cropped
            // to fill the cell and loaded from local storage.
            if(TextUtils.isEmpty(iw.photo)){
                btnDelete.setVisibility(View.GONE);
                img.setScaleType(ImageView.ScaleType.CENTER);
                img.setImageResource(R.drawable.sel_btn_publish_comment_grid_photo);
            }else{
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                btnDelete.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("file://" + iw.photo, img);
            }

            // The listener is set again on each bind so a recycled view deletes the wrapper it
            // shows now. The re-sort then keeps exactly one trailing placeholder.
            btnDelete.setOnClickListener(v -> {
                imageWrappers.remove(iw);
                sortImageGrids();
                gv.setAdapter(adapter);
            });

            return convertView;
        }
    }

}

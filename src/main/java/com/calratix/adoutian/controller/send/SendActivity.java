/*
 * Shows a chooser for creating a blog, an image post or a vlog. The image and vlog entries first
 * open a gallery picker (up to 9 images, or 1 video) and hand the picked items to the create
 * screen as the "medias" list extra, then close the chooser. The blog entry opens its screen
 * directly and leaves the chooser in the back stack.
 */
package com.calratix.adoutian.controller.send;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.calratix.adoutian.R;
import com.calratix.adoutian.lib.GlideEngine;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.utils.DouApplication;

import java.util.ArrayList;

public class SendActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the theme provides a support action bar; the chooser is shown without it.
        getSupportActionBar().hide();
        View sendView = LayoutInflater.from(this).inflate(R.layout.send_pop_view, null);
        TextView popBlog = sendView.findViewById(R.id.createBlog);
        popBlog.setOnClickListener(view -> jumpToCreateBlog());
        TextView popImg = sendView.findViewById(R.id.createImg);
        popImg.setOnClickListener(view -> jumpToCreateImg());
        TextView createVlogView = sendView.findViewById(R.id.createVlog);
        createVlogView.setOnClickListener(view -> jumpToCreateVlog());
        ImageView closeBtn = sendView.findViewById(R.id.closeBtn);
        closeBtn.setImageDrawable(IconService.getCloseIcon(this, 25));
        // Closing slides the chooser out downward, matching how the create screens leave.
        closeBtn.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_bottom);
        });
        setContentView(sendView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void jumpToCreateVlog() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The picker callback's thread is not assumed, so starting the next screen
                        // happens on the UI thread.
                        SendActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Built with the application context, but started from this
                                // activity, so it joins the current task. Only reached with a
                                // picked item, which CreateVlogActivity reads as its first media.
                                Intent intent = new Intent(DouApplication.getContext(), CreateVlogActivity.class);
                                intent.putParcelableArrayListExtra("medias", result);
                                startActivity(intent);
                                // Finishing means back from the create screen skips the chooser.
                                finish();
                                SendActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Unlike the other two entries, the chooser is not finished, so back from the blog screen
     * returns here.
     */
    private void jumpToCreateBlog() {
        Intent intent = new Intent(this, CreateBlogActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
    }

    private void jumpToCreateImg() {
        // Allows up to 9 images. CreateImgActivity receives every picked item under the same
        // "medias" key.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(9)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DouApplication.getContext(), CreateImgActivity.class);
                                intent.putParcelableArrayListExtra("medias", result);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_in_bottom);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}

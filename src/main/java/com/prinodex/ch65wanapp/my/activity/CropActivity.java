/*
 * Decodes the chosen picture once in initData into the photo field, which the confirm handler then
 * crops; a failed read ends the screen before anything is shown. Saving writes the fixed file
 * crop_head.jpg, so each crop replaces the previous one, and only a successful write sets
 * RESULT_OK.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture of extra "crop_uri"; "确定" saves its centred square as a JPEG in the cache dir
 * and returns it as extra "crop_return_uri".
 */
public class CropActivity extends PSActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;

    private Bitmap photo;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_crop);
    }

    @Override
    protected void initData() {
        Uri uri = getIntent().getParcelableExtra("crop_uri");
        try {
            // 1024 bounds the decoded picture's longest side; a failing read is caught, so photo
            // stays null and the check below handles it.
            photo = BitmapUtils.getImageFile(uri, context, 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photo == null) {
            ToastUtil.showShort(context, "图片读取失败");
            finish();
            return;
        }
        iv_photo.setImageBitmap(photo);
    }

    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centred square of the shorter side: a 1024x768 photo gives side 768, left offset
                // (1024-768)/2 = 128 and top 0.
                int side = Math.min(photo.getWidth(), photo.getHeight());
                Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
                File file = new File(getCacheDir(), "crop_head.jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // Closed before the Uri is returned so the file is complete when the caller
                    // reads it.
                    out.close();
                    Intent intent = new Intent();
                    intent.putExtra("crop_return_uri", Uri.fromFile(file));
                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(context, "图片保存失败");
                }
                finish();
            }
        });
    }
}

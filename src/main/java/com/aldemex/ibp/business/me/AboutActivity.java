/*
 * Shows the app version and a QR code for the download URL. onCreate sets the version text and
 * starts ApkUrlQrThread, which calls createQRCode away from the main thread. createQRCode writes
 * the code as a PNG in the cache directory, decodes it, and posts the bitmap to qrCodeView on the
 * UI thread.
 */
package com.aldemex.ibp.business.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;


import com.aldemex.general.QR.QRCodeUtil;
import com.aldemex.general.util.common.AppUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.HeadBarActivity;

import java.io.File;

/**
 * 关于我们：版本号和 App 下载地址（APK_URL）的二维码
 */
public class AboutActivity extends HeadBarActivity {

    private ImageView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initHeadBar(getString(R.string.about_title));

        TextView versionView = findViewById(R.id.about_version);
        versionView.setText(getString(R.string.setting_version_text, AppUtils.getAppVersionName()));
        qrCodeView = findViewById(R.id.about_qr_code);

        // Started after qrCodeView is assigned, because createQRCode writes to that view.
        new ApkUrlQrThread(this).start();
    }

    /**
     * 在 ApkUrlQrThread 的子线程里生成二维码图片，回到主线程显示
     */
    void createQRCode(String url) {
        int size = getResources().getDimensionPixelSize(R.dimen.about_qr_code_size);
        // The same cache file name is reused on every run, so each new code overwrites the
        // previous file.
        String filePath = new File(getCacheDir(), "apk_url_qr.png").getAbsolutePath();
        // If writing the file fails, the QR view stays empty and no error is shown.
        if (!QRCodeUtil.createQRCodeSaveFile(url, size, size, filePath)) {
            return;
        }
        // Decoding happens here, off the main thread, so only setImageBitmap runs on the UI
        // thread.
        final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qrCodeView.setImageBitmap(bitmap);
            }
        });
    }
}

/*
 * Weex component around a SignatureView that lets script clear the drawing and export it as an
 * image file. getSignatureImage captures the view's drawing cache as a bitmap, saves it as a JPEG
 * under a random name in the app cache directory and returns the path through the callback as
 * {res, image}; res is 0 when there is no view, nothing is signed, or saving fails.
 */
package com.vk.weex.extend.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.vk.weex.extend.view.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class SignatureComponent extends WXComponent<SignatureView> {

    /**
     * Kept for its context, whose cache directory receives the saved images.
     */
    private WXSDKInstance mWXSDKInstance;

    public SignatureComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        this.mWXSDKInstance = instance;
    }

    @Override
    protected SignatureView initComponentHostView(@NonNull Context context) {
        return new SignatureView(context);
    }

    /**
     * 清除并重新签名
     */
    @JSMethod
    public void reSignature() {
        SignatureView signatureView = getHostView();
        if(signatureView == null) {
            return;
        }
        signatureView.clear();
    }

    @JSMethod
    public void getSignatureImage(JSCallback callback) {
        SignatureView signatureView = getHostView();
        if(signatureView == null){
            JSONObject result = new com.alibaba.fastjson.JSONObject();
            result.put("res", 0);
            callback.invoke(result);
            return;
        }
        // The unsigned check applies only when a callback is given; with a null callback an
        // unsigned view is still captured and saved, but nobody is told.
        if (callback != null && !signatureView.isSigned()) {
            JSONObject result = new com.alibaba.fastjson.JSONObject();
            result.put("res", 0);
            callback.invoke(result);
            return;
        }

        Bitmap signatureBitmap = getNormalViewScreenshot(signatureView);
        String imagePath = saveBitmap(signatureView.getContext(), signatureBitmap);

        if (callback != null) {
            JSONObject result = new com.alibaba.fastjson.JSONObject();
            // res is 1 only when a path came back; on failure image is null and res is 0.
            result.put("res", imagePath == null ? 0 : 1);
            result.put("image", imagePath);
            callback.invoke(result);
        }
    }

    private Bitmap getNormalViewScreenshot(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private static String generateFileName() {
        return UUID.randomUUID().toString();//用uuid作为文件名，防止生成的临时文件重复
    }

    private String saveBitmap(Context context, Bitmap bitmap) {
        String filePath = mWXSDKInstance.getContext().getCacheDir().getAbsolutePath() + File.separator;
        File bitmapFile = null;
        try {
            // A fresh UUID per call gives each export its own file, so the exists check normally
            // finds nothing and createNewFile makes it.
            bitmapFile = new File(filePath + generateFileName() + ".jpg");
            if (!bitmapFile.exists()) {
                bitmapFile.getParentFile().mkdirs();
                bitmapFile.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(bitmapFile)) {//创建输出流
                // Quality 100 is the highest JPEG setting; try-with-resources closes the stream
                // whether or not compress succeeds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//压缩并保存图片
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmapFile.getAbsolutePath();
    }
}

/*
 * Loads images into Weex image views through Glide, first rewriting the page's URL scheme into
 * something Glide can fetch. setImage hops onto the UI thread, maps the source URL with switchUrl,
 * and maps strategy.placeHolder with getPlaceHolder to an asset path. That placeholder is decoded
 * once and used as both placeholder and error drawable. Glide then loads into the view, and a
 * listener reports success or failure back to the strategy's image listener using the original,
 * unmapped URL. Both mapping helpers read a server base from WXManager when a path contains
 * "dist", so those images come from the server's rststatic folder.
 */
package com.vk.weex.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.vk.weex.WXManager;

import java.io.File;
import java.io.InputStream;

/**
 * IWXImgLoaderAdapter
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(final String url, final ImageView imageView, WXImageQuality quality, final WXImageStrategy strategy) {
        // Posted with zero delay because both the view access and Glide's into(imageView) have to
        // run on the main thread.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view without layout params is skipped entirely, so no load starts and the
                // image listener is never called.
                if (imageView == null || imageView.getLayoutParams() == null) {
                    return;
                }
                // The source and placeholder are mapped independently; only an asset-style
                // placeholder yields a path, and any other value gives null, so no placeholder is
                // set.
                String local = switchUrl(url);
                String holderUrl = strategy == null ? null : getPlaceHolder(strategy.placeHolder);
                final RequestOptions requestOptions = new RequestOptions().priority(Priority.HIGH);
                // Any failure opening or decoding the placeholder asset is printed and swallowed,
                // and the image still loads without a placeholder.
                try {
                    if (!TextUtils.isEmpty(holderUrl)) {
                        Bitmap bitmap;
                        try (InputStream holder = imageView.getContext().getResources().getAssets().open(holderUrl)) {
                            bitmap = NBSBitmapFactoryInstrumentation.decodeStream(holder);
                        }
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        // 设置占位图
                        requestOptions.error(drawable).placeholder(drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Glide is bound to the application rather than the view's activity, so the
                // request is not tied to that screen's lifecycle.
                Glide.with(WXEnvironment.getApplication())
                        .load(local)
                        .apply(requestOptions)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (strategy != null && strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, imageView, false, null);
                                }
                                // Returning false leaves Glide's default handling in place, so the
                                // error drawable is still shown after the listener runs.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (strategy != null && strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, imageView, true, null);
                                }
                                // Returning false here likewise lets Glide set the loaded drawable
                                // on the view itself.
                                return false;
                            }
                        }).into(imageView);
            }
        }, 0);
    }

    /**
     * Maps Weex URL schemes to loadable URLs; an empty URL yields null, and unrecognised schemes
     * pass through unchanged.
     */
    private String switchUrl(String url) {
        String local = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            if (url.startsWith("//")) {
                url = "http:" + url;
            } else {
                if (url.startsWith("storage:///")) {
                    local = url.replace("storage:///", "");
                    url = hasLocalImage(local);
                } else if (url.startsWith("storage://")) {
                    url = url.replace("storage://", "");
                } else if (url.startsWith("assets://" + "assets/")) {
                    int index = url.indexOf("dist");
                    if (index > 0) {
                        String path = url.substring(index, url.length());
                        url = WXManager.getServerApiIP() + "rststatic/" + path;
                    } else {
                        url = null;
                    }
                } else if (url.startsWith("assets://")) {
                    url = "file:///android_asset/" + url.replace("assets://", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If any mapping step throws, the stripped storage path is used instead; for any other
            // scheme local is still null.
            url = local;
        }
        Log.e("ImageAdapter", String.valueOf(url));
        return url;
    }

    /**
     * 判断是否存在本地图片
     */
    private String hasLocalImage(String url) {
        File file = new File(url);
        if (file.exists()) {//存在本地文件
            return "file:///android_asset/" + url.substring(url.indexOf("dist"));
        } else {
            int index = url.indexOf("dist");
            if (index > 0) {
                String path = url.substring(index);
                return WXManager.getServerApiIP() + "rststatic/" + path;
            }
        }
        return url;
    }

    private String getPlaceHolder(String url) {
        String local = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            if (url.startsWith("assets://" + "assets/")) {
                local = url.replace("assets://" + "assets/", "");
            } else if (url.startsWith("assets://")) {
                local = url.replace("assets://", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return local;
    }
}

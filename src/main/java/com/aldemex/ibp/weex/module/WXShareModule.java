/*
 * Exposes two Weex JS methods that share to WeChat. IBPShare sends a webpage or mini program card.
 * IBPShareQRcode renders a poster view into a bitmap and posts it as an image to the timeline.
 * Both parse the JSON argument into a ShareBean with Gson and register a ShareListener with
 * WXShareHelper, so a later WeChat result reaches the JS callback as status and message. Images
 * are loaded through Glide, either asynchronously through downLoadImage or blocking through a
 * FutureTarget. Each request goes out through a new IWXAPI built from the app id held by
 * WXPayHelper.
 */
package com.aldemex.ibp.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.socks.library.KLog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.aldemex.general.plugin.pay.wx.WXPayHelper;
import com.aldemex.general.plugin.share.WXShareHelper;
import com.aldemex.general.util.common.ToastCustomUtils;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.widget.ToastCustomDialog;
import com.aldemex.ibp.R;
import com.vk.weex.bean.ShareBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutionException;

/**
 * 微信分享
 */
@NBSInstrumented
public class WXShareModule extends WXModule {

    /**
     * Share type that selects the mini program branch in share. sendReq sends it to a chat
     * session, just like type 0.
     */
    private static final int MINIPROGRAM = 2;

    private boolean isResume;
    private boolean isSharing;

    /**
     * 微信分享
     *
     * @param json 分享数据
     */
    @JSMethod(uiThread = true)
    public void IBPShare(String json, final JSCallback callback) {
        // A non-Activity context returns without ever invoking the callback. The QR path later
        // casts this context to Activity, so the check guards that cast too.
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        ShareListener shareListener = new ShareListener();
        shareListener.setCallback(callback);
        // Registered before the request is built, so whatever WeChat later reports can reach this
        // call's JS callback.
        WXShareHelper.getInstance().setCallback(shareListener);
        // Empty JSON leaves the listener registered but sends nothing. Parse errors and exceptions
        // thrown inside share are only printed, and JS gets no reply.
        if (!TextUtils.isEmpty(json)) {
            try {
                KLog.e("entry", json);

                Gson gson = new Gson();
                Type type = new TypeToken<ShareBean>() {
                }.getType();
                ShareBean shareBean = gson.fromJson(json, type);
                share(shareBean);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 and returns the bytes, which become the message
     * thumbnail.
     */
    private static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // For example, type "webpage" at time t gives "webpage" followed by t's digits, and a null
        // type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * A non-empty webpageUrl always wins and gives a webpage share, whatever shareType says. Only
     * without one does shareType 2 give a mini program. Every other case sends nothing and leaves
     * the JS callback waiting.
     */
    private void share(ShareBean shareBean) {
        if (shareBean.getShareData() != null) {
            ShareBean.ShareDataBean bean = shareBean.getShareData();

            if (!TextUtils.isEmpty(bean.getWebpageUrl())) {
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = bean.getWebpageUrl();

                // The string is handed to Glide as a load source. When it is empty, the launcher
                // icon is used as the thumbnail and the request is sent at once.
                if (!TextUtils.isEmpty(bean.getBase64Image())) {

                    downLoadImage(bean.getBase64Image(), new ImageSuccessListener() {
                        @Override
                        public void doShareRequest(Bitmap bitmap) {
                            sendReq(webpageObject, bean, bitmap, shareBean.getShareType(), "webpage");
                        }
                    });
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(mWXSDKInstance.getContext().getResources(), R.mipmap.ic_launcher);
                    sendReq(webpageObject, bean, bitmap, shareBean.getShareType(), "webpage");
                }

            } else if (shareBean.getShareType() == MINIPROGRAM) {
                // Overwrites webpageUrl with a fixed address before the mini program object is
                // built, so the emptiness check just below always passes.
                bean.setWebpageUrl("http://www.baidu.com");
                //小程序分享
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                if (!TextUtils.isEmpty(bean.getWebpageUrl())) {
                    miniProgramObj.webpageUrl = bean.getWebpageUrl();
                }
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;

                // userName and path are copied straight from the bean, so the JS side chooses the
                // target program and page.
                miniProgramObj.userName = bean.getUserName();// 小程序原始id
                miniProgramObj.path = bean.getPath();

                if (!TextUtils.isEmpty(bean.getBase64Image())) {

                    downLoadImage(bean.getBase64Image(), new ImageSuccessListener() {
                        @Override
                        public void doShareRequest(Bitmap bitmap) {
                            sendReq(miniProgramObj, bean, bitmap, shareBean.getShareType(), "miniProgram");
                        }
                    });
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(mWXSDKInstance.getContext().getResources(), R.mipmap.ic_launcher);
                    sendReq(miniProgramObj, bean, bitmap, shareBean.getShareType(), "miniProgram");
                }
            }
        }
    }

    /**
     * Loads asynchronously. On success the listener receives the bitmap and performs the send. On
     * failure only a toast appears, nothing is shared and the JS callback is never invoked from
     * here.
     */
    final void downLoadImage(String uri, ImageSuccessListener listener) {
        Glide.with(mWXSDKInstance.getContext())
                .asBitmap()
                .load(uri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        listener.doShareRequest(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ToastUtils.showShort("图片生成失败");
                    }
                });
    }

    private void sendReq(WXMediaMessage.IMediaObject mediaObject, ShareBean.ShareDataBean bean, Bitmap bitmap, int shareType, String type) {
        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = bean.getTitle();
        msg.description = bean.getDescription();
        // The thumbnail is forced to 150x150 whatever the source aspect ratio, then JPEG-encoded.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //创建一个唯一的标识
        req.transaction = buildTransaction(type);
        req.message = msg;
        // Types 0 and 2 go to a chat session and type 1 goes to the timeline. Any other value
        // leaves scene at the request's default.
        if (shareType == 0 || shareType == MINIPROGRAM) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (shareType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        }

        IWXAPI wxApi = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), WXPayHelper.getInstance().getAppId());
        wxApi.sendReq(req);

    }

    interface ImageSuccessListener {
        void doShareRequest(Bitmap bitmap);
    }


    /**
     * Runs off the UI thread because getTitleImage blocks on a Glide download; blocking that way
     * on the main thread would freeze the UI.
     */
    @JSMethod(uiThread = false)
    public void IBPShareQRcode(String json, final JSCallback callback) {
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        ShareListener shareListener = new ShareListener();
        shareListener.setCallback(callback);
        WXShareHelper.getInstance().setCallback(shareListener);
        if (!TextUtils.isEmpty(json)) {
            try {
                KLog.e("entry", json);

                Gson gson = new Gson();
                Type type = new TypeToken<ShareBean>() {
                }.getType();
                ShareBean shareBean = gson.fromJson(json, type);
                getTitleImage(shareBean);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the poster layout without a parent, fills three title lines and blocks to fetch the
     * background image. It then loads the QR image asynchronously and renders and shares the
     * poster only once that image arrives. A null shareData throws here, and the caller's catch
     * handles it.
     */
    private void getTitleImage(ShareBean shareBean) {
        try {
            final View view = LayoutInflater.from(mWXSDKInstance.getContext()).inflate(R.layout.share_qrcode_layout, null);
            TextView titleText = view.findViewById(R.id.share_qr_code_title_text);
            TextView titleDesc = view.findViewById(R.id.share_qr_code_title_desc);
            TextView titleTip = view.findViewById(R.id.share_qr_code_title_tip);

            titleText.setText(shareBean.getShareData().getTitle1());
            titleDesc.setText(shareBean.getShareData().getTitle2());
            titleTip.setText(shareBean.getShareData().getTitle3());

            String bgImage = shareBean.getShareData().getBgImage();
            final String qRcode = shareBean.getShareData().getQRcode();

            if (!TextUtils.isEmpty(bgImage)) {
                FutureTarget<File> future = Glide.with(mWXSDKInstance.getContext())
                        .load(bgImage)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                // get() waits for the download on the calling thread. An interrupt or a failed
                // download lands in the catches below and ends the share with no reply to JS.
                File cacheFile = future.get();
                final Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());

                ImageView imageView = view.findViewById(R.id.share_qr_code_title_img);
                imageView.setImageBitmap(bitmap);
            }
            if (!TextUtils.isEmpty(qRcode)) {
                // Emits the single QR string on the main thread, so the loading toast in
                // onSubscribe and the download started in onComplete both run there. onNext and
                // onError do nothing.
                Observable.just(qRcode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            private ToastCustomDialog toastCustomView;

                            @Override
                            public void onSubscribe(Disposable d) {

                                toastCustomView = ToastCustomUtils.showCustomToast((Activity) mWXSDKInstance.getContext(), "加载中...", 4, 10);
                                toastCustomView.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Clearing the reference on cancel makes the later check
                                        // skip a toast the user already closed.
                                        toastCustomView = null;
                                    }
                                });
                            }

                            @Override
                            public void onNext(String s) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                                downLoadImage(qRcode, bitmap -> {
                                    ImageView imgCode = view.findViewById(R.id.share_qr_code_img);
                                    imgCode.setImageBitmap(bitmap);

                                    // The capture happens only after the QR bitmap is set, so the
                                    // rendered poster includes the code.
                                    Bitmap bmp = getImageBitmap(view, R.id.share_container_view);
                                    shareQRcodeImage(bmp);

                                    // 加载提示可能已被用户取消
                                    if (toastCustomView != null) {
                                        toastCustomView.cancel();
                                    }
                                });
                            }


                        });


            } else {
                // With no QR string nothing is shared, even if the background image was already
                // fetched.
                ToastUtils.showShort("二维码为空");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the rendered poster as an image message to the timeline. The source bitmap is recycled
     * right after the thumbnail is scaled from it, so callers must not reuse it afterwards.
     */
    final void shareQRcodeImage(Bitmap bitmap) {

        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //创建一个唯一的标识
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        IWXAPI wxApi = WXAPIFactory.createWXAPI(mWXSDKInstance.getContext(), WXPayHelper.getInstance().getAppId());
        wxApi.sendReq(req);
    }

    /**
     * 从view 得到图片
     *
     * @param view 根视图
     * @param id   要截取的子视图 id
     * @return 子视图的绘制缓存
     */
    public Bitmap getImageBitmap(View view, int id) {

        // The view was never attached, so it is measured UNSPECIFIED in both directions to take
        // its content size. It is then laid out at the origin so the drawing cache has that size.
        View shareView = view.findViewById(id);
        shareView.setDrawingCacheEnabled(true);
        shareView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        shareView.layout(0, 0, shareView.getMeasuredWidth(),
                shareView.getMeasuredHeight());

        return shareView.getDrawingCache();
    }


    /**
     * Opens a mini program page rather than sharing one. The path picks the page, and the release
     * build is requested.
     */
    public static void shareMiniProgram(Context context, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXPayHelper.getInstance().getAppId());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path;                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        api.sendReq(req);
    }


    /**
     * 微信回调监听
     */
    class ShareListener implements WXShareHelper.WXCallback {

        private JSCallback callback;

        public void setCallback(JSCallback callback) {
            this.callback = callback;
        }

        /**
         * Wraps status and output into a fastjson object under the keys status and message for the
         * JS callback. Both entry points set callback right after construction, so it is never
         * null here.
         */
        @Override
        public void onResponse(int status, String output) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("message", output);
            callback.invoke(jsonObject);
        }
    }
}

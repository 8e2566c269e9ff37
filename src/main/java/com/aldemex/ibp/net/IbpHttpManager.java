/*
 * Builds JSON request envelopes, posts them to the server as one form field named data through
 * VKHttp, and turns each reply into a ResponseModel. Requests take their head from a fresh
 * RequestModel, which reads the current login and market state, plus either a ReqBody or a map as
 * body; requestPostString sends the caller's text untouched. RequestAsyncManager hands results to
 * an IbpHttpCallback, while RequestSynchronizeManager blocks and returns them. Every reply that
 * arrives goes through handleSuccess, which parses it and sends a local re-login broadcast when
 * the result code equals the token-invalid constant; uploadFile compresses the image first and
 * deletes the compressed copy afterward.
 */
package com.aldemex.ibp.net;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.socks.library.KLog;
import com.aldemex.general.net.UploadFileHelper;
import com.aldemex.general.util.common.FileIOUtils;
import com.aldemex.general.util.common.FileUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.http.VKHttp;
import com.aldemex.http.callback.StringCallback;
import com.aldemex.http.convert.StringConvert;
import com.aldemex.http.model.Response;
import com.aldemex.http.request.PostRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

public class IbpHttpManager {

    /**
     * Requests are logged under TAG_REQ and reply bodies under TAG_RES, so the two directions can
     * be filtered apart.
     */
    private static final String TAG_REQ = "IbpHttpManagerReq";
    private static final String TAG_RES = "IbpHttpManagerRes";
    public static final boolean USE_DEBUG_DATA = false;

    /**
     * onError can receive null, since handleError returns null when it is given a null response.
     */
    public interface IbpHttpCallback<T> {
        void onSuccess(ResponseModel<T> responseModel);

        void onError(ResponseModel<T> responseModel);
    }

    /**
     * 获取模拟数据
     */
    public static String getDebugData(Context context, String jsonPath) {
        // On IOException the trace is printed and null is returned, so callers must handle a null
        // result.
        String content = null;
        try {
            InputStream inputStream = context.getAssets().open(jsonPath);
            content = FileIOUtils.readFile2String(inputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 请求json是直接穿json格式
     */
    private static String mapToRequest(Map<String, ?> values) {
        // A RequestModel with no body is built only to get a head filled from the current token,
        // user and market state.
        RequestModel requestModel = new RequestModel(null);
        JSONObject post = new JSONObject();
        // Each map entry becomes a top-level field of the body object, e.g. a map {page=1} gives
        // {"head":{...},"body":{"page":1}}.
        Set<String> keys = values.keySet();
        for (String key : keys) {
            post.put(key, values.get(key));
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("head", requestModel.getHead());
        //如果有body请在此写入可参照body的写入模型
        jsonObject.put("body", post);
        // Unlike requestPost, this serializes without WriteMapNullValue.
        return jsonObject.toJSONString();
    }

    /**
     * 文件上传 需明确知道使用此方法的一定是同步请求
     */
    @Nullable
    public static UploadFileReturnModel uploadFile(String url, String filePath) throws FileNotFoundException {
        // The upload carries a head-only request string whose body is the empty ReqBody that
        // RequestModel puts in place of null.
        RequestModel requestModel = new RequestModel(null);
        String reqStr = JSON.toJSONString(requestModel, SerializerFeature.WriteMapNullValue);
        String realFilePath;
        // compressFile returns null when compression does not happen, and the original path is
        // then uploaded.
        File compressFile = compressFile(filePath);
        if (compressFile != null) {
            realFilePath = compressFile.getAbsolutePath();
        } else {
            realFilePath = filePath;
        }
        // Returns only after UploadFileHelper yields its result; result[0] is the text "true" on
        // success and result[1] then holds the reply text.
        String[] result = UploadFileHelper.uploadFile(url, reqStr, realFilePath);
        // The compressed copy is removed once the upload has returned, whatever the outcome.
        if (compressFile != null) {
            FileUtils.deleteFileSafely(compressFile);
        }
        ResponseModel responseModel = null;
        // Any result other than "true" leaves responseModel null, so the method returns null
        // without parsing, logging or a token check.
        if ("true".equals(result[0])) {
            //请求成功
            responseModel = handleSuccess(result[1], UploadFileReturnModel.class, null);
        }
        if (responseModel != null) {
            // A parsed reply still yields null unless its res block reports success, so callers
            // see null for both transport and server failures.
            return responseModel.isSuccess() ? (UploadFileReturnModel) responseModel.getBody() : null;
        } else {
            return null;
        }
    }

    /**
     * 请求数据成功，分析里面的主要数据
     */
    private static ResponseModel handleSuccess(String body, Class responseBodyClass, String jsonPath) {
        //打印请求返回数据
        KLog.json(TAG_RES, body);
        //使用Model打包原始数据
        ResponseModel responseModel = parseResponse(body, responseBodyClass);
        // The raw text is kept so callers can inspect replies whose body did not parse.
        responseModel.setResponseContent(body);
        // The token check runs on every reply that reaches here, uploads included; a null or
        // unparsable body leaves the code at -1.
        checkToken(responseModel);
        return responseModel;
    }

    /**
     * 请求数据失败，返回错误信息
     */
    private static ResponseModel handleError(String url, Response<String> response) {
        if (response == null) {
            //说明请求前就失败了
            KLog.i(TAG_RES, "requestPostAsync onError:response == null " + url);
        } else if (response.body() == null) {
            KLog.i(TAG_RES, "requestPostAsync onError:response.body() = null " + response.code() + "   " + url);
        } else {
            KLog.i(TAG_RES, "requestPostAsync onError:" + response.body());
        }
        // With a null response the method only logs and returns null; the synchronous executor
        // builds its own model in that case.
        ResponseModel responseModel = null;
        if (response != null) {
            responseModel = new ResponseModel();
            responseModel.setException(response.getException());
            ResStatus res = new ResStatus();
            // Code -1 marks a client-side failure, the same value getResCode reports when res is
            // missing.
            res.setCode(-1);
            responseModel.setRes(res);
            responseModel.setResponseContent(response.body());
            if (response.getException() != null) {
                // Timeouts and unknown hosts share the network-unavailable text, other exceptions
                // show their toString, and a failure with no exception gets a generic
                // unknown-error text.
                if (response.getException() instanceof SocketTimeoutException) {
                    responseModel.setErrorMessage("网络连接不可用");
                    KLog.i(TAG_RES, "requestPostAsync onError:response.body() = null 1111" + response.getException().toString());
                } else if (response.getException() instanceof UnknownHostException) {
                    responseModel.setErrorMessage("网络连接不可用");
                    KLog.i(TAG_RES, "requestPostAsync onError:response.body() = null 2222" + response.getException().toString());
                } else {
                    responseModel.setErrorMessage(response.getException().toString());
                }
            } else {
                responseModel.setErrorMessage("未知错误");
            }
        }
        return responseModel;
    }

    /**
     * 解析原始数据，转化为Model
     */
    private static ResponseModel parseResponse(String body, Class responseBodyClass) {
        ResponseModel responseModel = new ResponseModel();
        try {
            // Without a body class only res is parsed and body stays null.
            if (responseBodyClass == null) {
                responseModel.parseJson(body);
            } else {
                responseModel.parseJson(body, responseBodyClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ResStatus res = new ResStatus();
            res.setCode(-1);
            res.setMsg(e.getMessage());
            responseModel.setRes(res);
        }
        return responseModel;
    }

    /**
     * 检查是不是token丢失问题
     */
    private static void checkToken(ResponseModel model) {
        int resCode = model.getResCode();
        // Only an exact match with the token-invalid constant triggers the broadcast; every other
        // code is left to the caller.
        if (resCode == AppConstant.RESPONSE_CODE.RESPONSE_CODE_TOKEN_INVALID) {
            sendAgainLoginBroadcast();
        }
    }

    private static void sendAgainLoginBroadcast() {
        // LocalBroadcastManager delivers only within this process, to receivers registered for
        // ACTION_AGAIN_LOGIN; without an application context nothing is sent.
        if (Utils.getApp() != null) {
            Intent intent = new Intent("ACTION_AGAIN_LOGIN");
            LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
        }
    }

    private static File compressFile(String filePath) {
        List<File> files = null;
        try {
            // A missing file or an absent application context skips Luban and returns null.
            File file = new File(filePath);
            if (file.exists()) {
                if (Utils.getApp() != null) {
                    // Luban writes its output beside the source file, named from the current time
                    // in milliseconds with a .jpg suffix, and get() compresses synchronously
                    // before returning the list.
                    files = Luban.with(Utils.getApp())
                            .ignoreBy(100)
                            .setRenameListener(new OnRenameListener() {
                                @Override
                                public String rename(String filePath) {
                                    return System.currentTimeMillis() + ".jpg";
                                }
                            })
                            .setTargetDir(file.getParent())
                            .load(new File(filePath))
                            .get();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the first output is used; an IOException or an empty list gives null.
        if (files != null && files.size() > 0) {
            return files.get(0);
        } else {
            return null;
        }
    }

    /**
     * 所有异步请求 统一管理
     */
    public static final class RequestAsyncManager {
        public static void requestPost(final String url, ReqBody reqBody, final Class responseBodyClass, final IbpHttpCallback http) {
            requestPost(url, reqBody, responseBodyClass, http, null);
        }

        public static void requestPost(final String url, ReqBody reqBody, final Class responseBodyClass, final IbpHttpCallback http, final String jsonPath) {
            // Head values are read at this moment, so a token saved before the call is sent with
            // it; a null reqBody becomes an empty body object.
            RequestModel requestModel = new RequestModel(reqBody);
            // WriteMapNullValue keeps null fields as explicit nulls, e.g. an absent memberCode is
            // sent as "memberCode":null rather than omitted.
            String reqStr = JSON.toJSONString(requestModel, SerializerFeature.WriteMapNullValue);
            KLog.d("req", "req ==== " + reqStr);
            execute(url, reqStr, responseBodyClass, http, jsonPath);
        }

        /**
         * The NoBody variants send the head with an empty body.
         */
        public static void requestPostNoBody(final String url, final Class responseBodyClass, final IbpHttpCallback http, final String jsonPath) {
            requestPost(url, null, responseBodyClass, http, jsonPath);
        }

        public static void requestPostNoBody(final String url, final Class responseBodyClass, final IbpHttpCallback http) {
            requestPost(url, null, responseBodyClass, http, null);
        }

        public static void requestPostMap(final String url, final Map<String, ?> values, final Class responseBodyClass, final IbpHttpCallback http, final String jsonPath) {
            // A null map falls back to the ReqBody path with an empty body, while any non-null
            // map, even an empty one, goes through mapToRequest.
            if (values == null) {
                requestPost(url, null, responseBodyClass, http);
            } else {
                String requestJson = IbpHttpManager.mapToRequest(values);
                execute(url, requestJson, responseBodyClass, http, jsonPath);
            }
        }

        public static void requestPostMap(final String url, final Map<String, ?> values, final Class responseBodyClass, final IbpHttpCallback http) {
            requestPostMap(url, values, responseBodyClass, http, null);
        }

        /**
         * The string is posted as is; no head is added by this method.
         */
        public static void requestPostString(final String url, final String jsonValues, final Class responseBodyClass, final IbpHttpCallback http) {
            execute(url, jsonValues, responseBodyClass, http, null);
        }

        private static void execute(final String url, final String finalReqStr, final Class responseBodyClass, final IbpHttpCallback http, final String jsonPath) {
            KLog.i(TAG_REQ, "异步请求数据 请求参数:" + finalReqStr + "\n" + url);
            // Every request is a POST carrying the whole JSON text as one form parameter named
            // data.
            VKHttp.<String>post(url)
                    .params("data", finalReqStr)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            ResponseModel responseModel = handleSuccess(response.body(), responseBodyClass, jsonPath);
                            // With a null callback the result is dropped after parsing, though the
                            // token check has already run.
                            if (http != null) http.onSuccess(responseModel);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Failed requests skip checkToken, so transport errors never send the
                            // re-login broadcast.
                            ResponseModel responseModel = handleError(url, response);
                            if (http != null) http.onError(responseModel);
                        }
                    });
        }
    }

    public static final class RequestSynchronizeManager {
        /**
         * These calls block the calling thread until the reply has been read.
         */
        public static ResponseModel requestPost(final String url, ReqBody reqBody, final Class responseBodyClass) {
            return requestPost(url, reqBody, responseBodyClass, null);
        }

        public static ResponseModel requestPostNoBody(final String url, final Class responseBodyClass, final String jsonPath) {
            return requestPost(url, null, responseBodyClass, jsonPath);
        }

        public static ResponseModel requestPostNoBody(final String url, final Class responseBodyClass) {
            return requestPost(url, null, responseBodyClass, null);
        }

        public static ResponseModel requestPost(final String url, ReqBody reqBody, final Class responseBodyClass, final String jsonPath) {
            RequestModel requestModel = new RequestModel(reqBody);
            String reqStr = JSON.toJSONString(requestModel, SerializerFeature.WriteMapNullValue);
            return execute(url, reqStr, responseBodyClass, jsonPath);
        }

        /**
         * A null map means an empty body, as in the async requestPostMap.
         */
        public static ResponseModel requestPostMap(final String url, final Map<String, String> values, final Class responseBodyClass) {
            if (values == null) {
                return requestPost(url, null, responseBodyClass);
            } else {
                String requestJson = IbpHttpManager.mapToRequest(values);
                return execute(url, requestJson, responseBodyClass, null);
            }
        }

        /**
         * Never returns null: a reply goes through handleSuccess, and every exception path builds
         * a -1 model locally.
         */
        @NonNull
        private static ResponseModel execute(final String url, String reqStr, final Class responseBodyClass, final String jsonPath) {
            ResponseModel model = null;
            okhttp3.Response response;
            try {
                KLog.i(TAG_REQ, "同步请求数据 请求:" + reqStr + "\n" + url);
                response = VKHttp.post(url)
                        .params("data", reqStr)
                        .execute();
                // StringConvert reads the okhttp3 response body as text before it is parsed.
                String result = new StringConvert().convertResponse(response);
                model = handleSuccess(result, responseBodyClass, jsonPath);
            } catch (IOException e) {
                e.printStackTrace();
                // Given a null response, handleError only logs and returns null, so the fallback
                // below always runs.
                model = handleError(url, null);
                if (model == null) {
                    model = new ResponseModel();
                    model.setException(e);
                    ResStatus res = new ResStatus();
                    res.setCode(-1);
                    res.setMsg(e.getMessage());
                    model.setRes(res);
                    // Same message mapping as handleError: timeouts and unknown hosts share the
                    // network-unavailable text.
                    if (e instanceof SocketTimeoutException) {
                        model.setErrorMessage("网络连接不可用");
                    } else if (e instanceof UnknownHostException) {
                        model.setErrorMessage("网络连接不可用");
                    } else {
                        model.setErrorMessage(e.toString());
                    }
                }
            } catch (Throwable e) {
                // Any other failure, including runtime errors while parsing the reply, also
                // becomes a -1 model instead of propagating.
                e.printStackTrace();
                model = handleError(url, null);
                if (model == null) {
                    model = new ResponseModel();
                    model.setException(e);
                    model.setErrorMessage(e.toString());
                    ResStatus res = new ResStatus();
                    res.setCode(-1);
                    res.setMsg(e.getMessage());
                    model.setRes(res);
                }
            }
            return model;
        }

    }


}

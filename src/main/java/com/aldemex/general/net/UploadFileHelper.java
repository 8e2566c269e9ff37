/*
 * Sends one local file, plus an optional "data" text field, to a URL as a multipart form POST. It
 * returns a two-element array: "true" with the response body on a 2xx reply, otherwise "false"
 * with a fixed message.
 */
package com.aldemex.general.net;

import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.aldemex.http.VKHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Desription:通用上传文件
 */
@NBSInstrumented
public class UploadFileHelper {

  public static String[] uploadFile(String url, String data,String filePath) throws FileNotFoundException {

    // A null or missing path is thrown to the caller rather than returned as a failure array.
    if (filePath == null) {
      throw new FileNotFoundException();
    }

    File file = new File(filePath);
    if (!file.exists()) {
      throw new FileNotFoundException();
    }

    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    final RequestBody imageBody = RequestBody.create(MultipartBody.FORM, file);
    builder.addFormDataPart("file", file.getName(), imageBody);

    if (!TextUtils.isEmpty(data)){
      builder.addFormDataPart("data", data);
    }

    final Request request = new Request.Builder().url(url).post(builder.build()).build();
    try {

      // Derived from the shared VKHttp client so its other settings carry over, with all three
      // timeouts raised to 360 seconds.
      OkHttpClient client = VKHttp.getInstance().getOkHttpClient().newBuilder()
          .connectTimeout(360, TimeUnit.SECONDS)
          .writeTimeout(360,TimeUnit.SECONDS)
          .readTimeout(360,TimeUnit.SECONDS)
          .build();

      Call call = !(client instanceof OkHttpClient) ? client.newCall(request) : NBSOkHttp3Instrumentation.newCall(client, request);

      Response response =call.execute();
      // Non-2xx replies close the response and fall through to the failure array, as do I/O errors
      // caught below.
      if (response.isSuccessful()) {
        return new String[]{"true", response.body().string()};
      }
      response.close();
    } catch (IOException e) {
      Log.d("marvin", "upload IOException ",e);
    }
    return new String[]{"false", "upload file fail"};
  }
}

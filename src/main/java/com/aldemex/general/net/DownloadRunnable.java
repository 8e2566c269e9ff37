/*
 * Downloads one URL into a local file on whichever thread runs it, resuming from the byte count
 * kept in DownloadTaskInfo. run opens the file at completedLen and writes the reply in 8 KB
 * chunks, advancing completedLen and the FileCallback after each chunk. stop sets a volatile flag
 * that the loop checks before each read, so a stopped task keeps its progress in info and a later
 * run with the same info continues from there.
 */
package com.aldemex.general.net;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class DownloadRunnable implements Runnable{


    /**
     * info 下载信息
     */
    private DownloadTaskInfo info;
    /**
     * isStop 是否停止下载的标志
     */
    private volatile boolean isStop;

    public DownloadRunnable(DownloadTaskInfo info) {
        this.info = info;
    }

    public void stop() {
        isStop = true;
    }

    @Override
    public void run() {
        //每次读取8K
        byte[] buffer = new byte[8192];
        RandomAccessFile fileOutputStream = null;
        HttpURLConnection con = null;
        BufferedInputStream bis = null;
        try {
            File file = new File(info.getLocalPath());
            // Mode "rwd" writes each chunk's content through to storage before write returns.
            fileOutputStream = new RandomAccessFile(file, "rwd");
            URL url = new URL(info.getUrl());
            con = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            con.setConnectTimeout(120000);
            con.setReadTimeout(120000);
            con.setRequestMethod("GET");

            // A zero length marks a fresh download. Reading the header sends the request and fills
            // contentLen, so the Range header is only set on the resume branch, before anything is
            // sent.
            if (info.getContentLen() == 0) { //还没有开始下载
                info.setContentLen(Long.parseLong(con.getHeaderField("content-length")));
            } else { //断点续传
                con.setRequestProperty("Range", "bytes=" + info.getCompletedLen() + "-" + info.getContentLen());
            }
            fileOutputStream.seek(info.getCompletedLen());
            con.connect();
            // A plain 200 on a resume means the server ignored Range and sent the whole file, so
            // progress restarts at byte 0.
            if (info.getCompletedLen() > 0 && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 服务器不支持断点续传，返回了整个文件：从头写
                info.setCompletedLen(0);
                fileOutputStream.seek(0);
            }
            bis = new BufferedInputStream(con.getInputStream());
            int len=0;
            //从开始位置读流
            while ((!isStop)&&(-1 != (len = bis.read(buffer)))) {
                fileOutputStream.write(buffer, 0, len);
                if (info.getFileCallback() != null) {
                    // Progress is reported before completedLen is advanced, so it is passed the
                    // new total: 1000 bytes done plus an 8192-byte chunk gives 9192.
                    info.getFileCallback().downloadProgress(info.getCompletedLen() + len, info.getContentLen());
                }
                info.setCompletedLen(info.getCompletedLen() + len);
            }
            // -1 means the stream ended. Any other value means stop() ended the loop, and
            // completedLen holds the resume point.
            if(len==-1) {
                Log.e("tag", "下载完了");
                if (info.getFileCallback() != null) {
                    info.getFileCallback().onSuccess(null);
                }
            }else {
                Log.e("tag", "下载停止了");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("tag", e.toString());
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }
}

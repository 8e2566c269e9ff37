/*
 * Clears the two cached ad entries from shared preferences whenever the service sees that no
 * running task has a base activity in the app's package. That check runs in onCreate, which only
 * happens on the first start. The handler callback repeats the check for any message it receives.
 * onDestroy clears the entries without checking.
 */
package com.aldemex.ibp.main;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.socks.library.KLog;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.Utils;

import java.util.List;
import java.util.Timer;

public class KeepLifeService extends Service {

    private static final String TAG = "KeepLifeService";
    private final Timer timer = new Timer();
    /**
     * The callback returns false, so Handler.handleMessage also runs. Exceptions thrown by the
     * check or the clearing are printed and swallowed, so a failure does not crash the handler's
     * thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if(!isBackgroundRunning()){
                    logout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Later calls reach onStartCommand of the already running instance; onCreate, and the check in
     * it, happens only when the service is first created.
     */
    public static void startKeepLifeService(Context context){
        Intent service = new Intent(context, KeepLifeService.class);
        context.startService(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //注意这里返回的值：START_STICKY
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(!isBackgroundRunning()){
            KLog.d("marvin id", "sharedPreferences KeepLifeService");
            logout();
        }
    }

    /**
     * True when any of up to 100 running tasks has a base activity whose package starts with
     * "com.aldemex.ibp". False when no ActivityManager is available.
     */
    private boolean isBackgroundRunning() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // get running tasks
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : list) {
            // This is a prefix test, so any package name that begins with this string counts as
            // running.
            if (task.baseActivity.getPackageName().startsWith("com.aldemex.ibp")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if(timer != null)
            timer.cancel();
        // Unlike onCreate, this clears the cached ads without checking for running tasks.
        logout();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * Removes exactly the two keys that MainAdsDialogViewHolder.show writes and leaves every other
     * preference untouched.
     */
    public void logout(){
        SharedPreferencesHelper.getInstance(Utils.getApp()).remove("KEY_ADS_OBJ_HOME");
        SharedPreferencesHelper.getInstance(Utils.getApp()).remove("KEY_ADS_OBJ_ME");
    }
}

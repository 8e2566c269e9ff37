package com.aldemex.ibp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldemex.http.VKHttp;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.LoginCallback;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ibp.server.StubServer;
import okhttp3.Dispatcher;

/**
 * The host's part of a run under Robolectric: the stand-in server on loopback with the app pointed at it,
 * the launcher started as Android starts it, started services and activities brought up, the main thread
 * run, and what a screen shows read out.
 */
public final class AppHost {

    public final StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Service> services = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    public AppHost() throws IOException {
        server = StubServer.start(0);
        System.setProperty(VKHttp.SERVER_PROPERTY, server.baseUrl());
    }

    public void stop() {
        endRun();
        System.clearProperty(VKHttp.SERVER_PROPERTY);
        server.stop();
    }

    /** Ends the app's run as Android ends its process: its screens and services end, what it stored stays. */
    public void endRun() {
        for (ActivityController<? extends Activity> activity : activities) {
            activity.close();
        }
        activities.clear();
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // starts the ended run left undone
        }
    }

    /** Starts the app's launcher activity, as the home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * A user who logged in (or, with a null account, entered as visitor) and chose the park, starting the
     * app again: the first run's guide, the login the login screen makes, the park the picker saves, then a
     * later start past the splash ad. Returns the main screen once it has loaded what it asks for at its
     * start (the home tab's ad a second after it opens among them), so what it shows comes before the test's steps.
     */
    public MainActivity openMain(String account, String password, String marketId) {
        Activity splash = launch();
        runUntil(() -> MarketHelper.getMarketCount() > 0, 10000);
        ((ViewPager) splash.findViewById(R.id.guide_view_pager)).setCurrentItem(2);
        splash.findViewById(R.id.guide_start_button).performClick();
        next();
        if (account == null) {
            UserHelper.setVisitorLogin(true);
        } else {
            boolean[] loggedIn = {false};
            LoginHelper.login(account, password, new LoginCallback() {
                @Override
                public void startLogin() {
                }

                @Override
                public void loginSuccess() {
                    loggedIn[0] = true;
                }

                @Override
                public void loginFail(int type, String msg) {
                    throw new AssertionError("login refused: " + msg);
                }

                @Override
                public void showMessage(String error) {
                }
            });
            if (!runUntil(() -> loggedIn[0], 10000)) {
                throw new AssertionError("no login answer");
            }
        }
        MarketHelper.saveMarketInfo(UserHelper.getUserId(), MarketHelper.getMarketInfoByMarketId(marketId));
        endRun();
        launch();
        runUntil(() -> false, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppConstant.NORMAL.DISPLAY_ADVERTISING_TIME));
        MainActivity main = (MainActivity) next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return main;
    }

    /** Runs the main thread until the app's requests to the server are answered and their answers handled. */
    public void settle() {
        Dispatcher calls = VKHttp.getInstance().getOkHttpClient().dispatcher();
        // a call's answer is posted to the main thread before the call counts as ended
        if (!runUntil(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), 10000)) {
            throw new AssertionError("requests still unanswered");
        }
    }

    /** The activity the app started last, brought up; null when it started none. */
    public Activity next() {
        runUntil(() -> false, 200);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * The screen in front finished (its back button, finish()): Android ends it, and the screen it was started
     * from comes to the front again, stopped while the other covered it and now restarted.
     */
    public void closed(Activity front) {
        if (!front.isFinishing()) {
            throw new IllegalStateException(front + " has not finished");
        }
        ActivityController<? extends Activity> top = null;
        ActivityController<? extends Activity> below = null;
        for (ActivityController<? extends Activity> activity : activities) {
            if (activity.get() == front) {
                top = activity;
                break;
            }
            if (!activity.get().isFinishing()) {
                below = activity;
            }
        }
        if (top == null || below == null) {
            throw new IllegalStateException("no screen below " + front);
        }
        below.pause().stop();
        top.pause().stop().destroy();
        activities.remove(top);
        below.restart().resume();
        runUntil(() -> false, 200);
    }

    /**
     * Hands the result a started activity set (setResult, then finish) back to the activity that started
     * it for a result, as Android does when the started screen closes.
     */
    public void returnResult(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        runUntil(() -> false, 200);
    }

    /** Runs the main thread and the app's background work until the condition holds or the time is up. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // an interrupt from library code is not the test's: keep waiting for the condition
            }
        }
    }

    /** The texts a screen shows, one a line. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The texts a view (a dialog's, a toast's) shows, one a line. */
    public static String screen(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).setup();
            activities.add(activity);
            return activity.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                services.add(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** WeChat installed, signed as the OpenSDK expects it to be; it takes pay requests at its pay screen. */
    public void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        String signature = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE");
        weChat.signatures = new Signature[]{new Signature(signature)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * WeChat answers the request the app sent it (the intent WeChat got) at the app's callback screen entry;
     * returns the intent that starts that screen.
     */
    public Intent weChatAnswers(Intent request, BaseResp resp, Class<? extends Activity> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        boolean sent = MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        if (!sent || answer == null || !entry.getName().equals(answer.getComponent().getClassName())) {
            throw new AssertionError("WeChat's answer did not reach " + entry.getName());
        }
        return answer;
    }

    /**
     * The push service's broadcast (a JPushInterface action, the push's extra JSON) to the receiver the
     * manifest declares for it; Android lists the app's task as running while one of its screens is up.
     */
    public void push(String action, String extra) {
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!activities.isEmpty()) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.baseActivity = activities.get(0).get().getComponentName();
            tasks.add(task);
        }
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(tasks);
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, extra));
        runUntil(() -> false, 200);
    }
}

package com.aldemex.ibp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldemex.http.VKHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ibp.server.StubServer;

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

    /** The activity the app started last, brought up; null when it started none. */
    public Activity next() {
        runUntil(() -> false, 200);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : start(intent);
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
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The texts a screen shows, one a line. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        collect(activity.getWindow().getDecorView(), text);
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
}

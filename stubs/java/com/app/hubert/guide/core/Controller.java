/*
 * Small working replacement for NewbieGuide's Controller (com.app.hubert.guide.core.Controller),
 * which no registry serves. It shows a guide over the activity's content once per label (the
 * labels shown are kept in shared preferences): each page dims the screen except its highlights,
 * shows its layout and calls its inflated listener; a tap on one of the page's go-on views, or
 * anywhere when the page allows it, plays the exit animation and goes to the next page, and after
 * the last one the guide is removed.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.List;

public class Controller {
    private static final String PREFS = "newbie_guide";
    private static final int DIM_COLOR = 0xB0000000;

    private final Activity activity;
    private final String label;
    private final List<GuidePage> pages;
    private GuideLayout layout;
    private int current = -1;

    public Controller(Activity activity, String label, List<GuidePage> pages) {
        this.activity = activity;
        this.label = label;
        this.pages = pages;
    }

    /** Shows the first page, unless this label was shown before or there is no page. */
    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (pages.isEmpty() || layout != null || prefs.getBoolean(label, false)) {
            return;
        }
        prefs.edit().putBoolean(label, true).apply();
        layout = new GuideLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        showPage(0);
    }

    /** Removes the guide at once. */
    public void remove() {
        if (layout != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
            layout = null;
        }
    }

    private void showPage(int index) {
        current = index;
        GuidePage page = pages.get(index);
        layout.removeAllViews();
        layout.page = page;
        layout.setOnClickListener(page.isEverywhereCancelable() ? v -> next() : null);
        if (page.getLayoutResId() != 0) {
            View view = LayoutInflater.from(activity).inflate(page.getLayoutResId(), layout, false);
            for (int id : page.getClickToDismissIds()) {
                View target = view.findViewById(id);
                if (target != null) {
                    target.setOnClickListener(v -> next());
                }
            }
            layout.addView(view);
            if (page.getOnLayoutInflatedListener() != null) {
                page.getOnLayoutInflatedListener().onLayoutInflated(view, this);
            }
        }
        if (page.getEnterAnimation() != null) {
            layout.startAnimation(page.getEnterAnimation());
        }
        layout.invalidate();
    }

    private void next() {
        if (layout == null) {
            return;
        }
        final int shown = current;
        Animation exit = pages.get(shown).getExitAnimation();
        long delay = 0;
        if (exit != null) {
            layout.startAnimation(exit);
            delay = exit.getDuration();
        }
        layout.setOnClickListener(null);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (layout == null || current != shown) {
                return;
            }
            if (shown + 1 < pages.size()) {
                showPage(shown + 1);
            } else {
                remove();
            }
        }, delay);
    }

    /** The full-screen layer: dims everything but the page's highlights and takes every touch. */
    private static class GuideLayout extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        GuidePage page;

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            paint.setColor(DIM_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (page != null) {
                for (HighLight highLight : page.getHighLights()) {
                    highLight.addTo(path, this);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}

/*
 * Builds guide-library pages that highlight one view and inflate a given layout at a given
 * gravity. Each page fades in and out over 600 ms and cannot be dismissed by tapping anywhere. The
 * seven-argument method does all the work. The other overloads fill in a rectangle shape, zero
 * offsets and a null inflate listener.
 */
package com.aldemex.ibp.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

public class GuideHelper {

    public static GuidePage getGuidePage(View view, HighLight.Shape shape, int xoffset, int yoffset, int layout, int gravity, OnLayoutInflatedListener listener) {
        // setFillAfter(true) keeps the final alpha after each animation ends: fully shown after
        // entering and hidden after exiting.
        Animation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(600);
        enterAnimation.setFillAfter(true);

        Animation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(600);
        exitAnimation.setFillAfter(true);

        GuidePage guidePage = GuidePage.newInstance()
                .addHighLight(view, shape, xoffset, yoffset, null)
                .setLayoutRes(layout, gravity)
                .setOnLayoutInflatedListener(listener)
                .setEverywhereCancelable(false)
                .setEnterAnimation(enterAnimation)
                .setExitAnimation(exitAnimation);
        return guidePage;
    }

    public static GuidePage getGuidePage(View view,int layout, int gravity) {
        // Shortest form: a rectangle highlight with no offset and no inflate listener.
        return getGuidePage(view, HighLight.Shape.RECTANGLE, 0, 0, layout, gravity, null);
    }

    public static GuidePage getGuidePage(View view, HighLight.Shape shape, int xoffset, int yoffset, int layout, int gravity) {
        return getGuidePage(view,shape,xoffset,yoffset,layout,gravity,null);
    }

    public static GuidePage getGuidePage(View view, HighLight.Shape shape, int layout, int gravity) {
        return getGuidePage(view,shape,0, 0,layout,gravity,null);
    }
}

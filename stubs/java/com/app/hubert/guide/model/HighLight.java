/*
 * Small working replacement for NewbieGuide's HighLight (com.app.hubert.guide.model.HighLight),
 * which no registry serves: a view left uncovered by the guide's dim layer, in a shape grown by
 * padding on every side.
 */
package com.app.hubert.guide.model;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        CIRCLE, RECTANGLE, ROUND_RECTANGLE
    }

    private final View view;
    private final Shape shape;
    private final int round;
    private final int padding;

    HighLight(View view, Shape shape, int round, int padding) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
    }

    /** Adds the highlight's outline to path, in the coordinates of host. */
    public void addTo(Path path, View host) {
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        host.getLocationInWindow(origin);
        RectF rect = new RectF(at[0] - origin[0] - padding, at[1] - origin[1] - padding,
                at[0] - origin[0] + view.getWidth() + padding, at[1] - origin[1] + view.getHeight() + padding);
        switch (shape) {
            case CIRCLE:
                path.addCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, Path.Direction.CW);
                break;
            case ROUND_RECTANGLE:
                path.addRoundRect(rect, round, round, Path.Direction.CW);
                break;
            default:
                path.addRect(rect, Path.Direction.CW);
                break;
        }
    }
}

/*
 * Shows one guide page as a LinearLayout that, once init is called, inflates the guide_item layout
 * into itself and fills its image and two text lines from resource ids.
 */
package com.aldemex.ibp.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.aldemex.ibp.R;

/**
 * @desc 引导页的item view
 */
public class GuideItemView extends LinearLayout {

    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;

    public GuideItemView(Context context) {
        super(context);
    }

    public GuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The constructors inflate nothing, so the child views exist only after this call. Because
     * attachToRoot is true, each call inflates and appends another copy of the layout, so call it
     * once per view.
     */
    public void init(@DrawableRes int imgRes, @StringRes int txt1, @StringRes int txt2) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.guide_item, this, true);
        imageView = rootView.findViewById(R.id.guide_image);
        textView1 = rootView.findViewById(R.id.guide_title_1);
        textView2 = rootView.findViewById(R.id.guide_title_2);

        imageView.setImageResource(imgRes);
        textView1.setText(txt1);
        textView2.setText(txt2);
    }

}

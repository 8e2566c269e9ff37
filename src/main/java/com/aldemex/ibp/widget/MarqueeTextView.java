/*
 * Rotating single-line text strip. initBasicView wraps a ViewFlipper layout inside this
 * LinearLayout, and setTextArraysAndClickListener or initMarqueeTextView fills the flipper with
 * one TextView per string; start then begins flipping. All text views share one click listener, so
 * the handler sees which view was tapped but gets no index. releaseResources stops flipping and
 * drops the inner views, after which start and refills do nothing.
 */
package com.aldemex.ibp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.aldemex.ibp.R;

import java.util.ArrayList;

public class MarqueeTextView extends LinearLayout {
    private View marqueeTextView;
    private ViewFlipper viewFlipper;
    private Context mContext;
    private ArrayList<String> textArrays;
    private MarqueeTextViewClickListener marqueeTextViewClickListener;
    public MarqueeTextView(Context context) {
        super(context);
        mContext = context;
        initBasicView();

    }
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBasicView();
    }

    public void setTextArraysAndClickListener(ArrayList<String> textArrays,MarqueeTextViewClickListener marqueeTextViewClickListener){
        this.textArrays = textArrays;
        this.marqueeTextViewClickListener = marqueeTextViewClickListener;
        initMarqueeTextView(textArrays,marqueeTextViewClickListener);
    }

    /**
     * The layout is inflated with no parent, so its root layout params are discarded; explicit
     * match-width, wrap-height params are supplied when it is added.
     */
    @SuppressLint("InflateParams")
    public void initBasicView() {
        marqueeTextView = LayoutInflater.from(mContext).inflate(R.layout.marquee_textview_layout, null);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(marqueeTextView, layoutParams);
        viewFlipper = marqueeTextView.findViewById(R.id.viewFlipper);
    }

    public void start(){
        if (viewFlipper!=null){
            viewFlipper.startFlipping();
        }
    }

    /**
     * Each call replaces all previous children. An empty list returns before clearing, so the
     * earlier texts keep showing. Each line is 14sp, kept to one line with an ellipsis at the end,
     * and sized to fill the flipper.
     */
    public void initMarqueeTextView(ArrayList<String> arrays,MarqueeTextViewClickListener marqueeTextViewClickListener) {
        if (arrays.size() == 0) {
            return;
        }
        if (viewFlipper!=null){
            viewFlipper.removeAllViews();
            for (int i = 0; i <arrays.size() ; i++) {
                TextView textView = new TextView(mContext);
                textView.setTextSize(14);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(getResources().getColor(R.color.normal_text_color));
                textView.setText(arrays.get(i));
                textView.setOnClickListener(marqueeTextViewClickListener);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                viewFlipper.addView(textView,layoutParams);
            }
        }
    }

    /**
     * viewFlipper is set to null, which turns later start and initMarqueeTextView calls into
     * no-ops for this instance.
     */
    public void releaseResources(){

        if (marqueeTextView!=null){
            if (viewFlipper!=null){
                viewFlipper.stopFlipping();
                viewFlipper.removeAllViews();
                viewFlipper = null;
            }
            marqueeTextView = null;
        }
    }
    /**
     * Because this extends OnClickListener, the same object can go straight into
     * setOnClickListener on each text view.
     */
    public interface MarqueeTextViewClickListener extends OnClickListener{
    }
}

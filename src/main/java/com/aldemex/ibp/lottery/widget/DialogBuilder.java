/*
 * Builds an Android Dialog around an inflated layout and lets callers chain setters that either
 * store a value or act at once on views inside that layout. Only the three-argument constructor
 * creates the dialog, and only with a nonzero layout id does it inflate the layout. The view
 * setters (setViewVisible, setText, setImageBitmap, setCancelViewId) therefore need that
 * constructor with a real layout id, and build() needs at least the dialog it creates. build()
 * then applies the stored cancelable flag and hands back that same dialog.
 */
package com.aldemex.ibp.lottery.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.aldemex.ibp.R;

public class DialogBuilder {

    private Context context;
    private Dialog dialog;
    private int themeResId;
    private  int layoutResId;
    private View layout;
    /**
     * Defaults to false, so a dialog built without calling setCancelable is not cancelled by the
     * back key.
     */
    private boolean cancelable;

    private CharSequence title;
    private CharSequence cancelText;
    private CharSequence confirmText;
    private CharSequence message;
    /**
     * Read when the cancel view is clicked, not when setCancelViewId runs, so it may be set before
     * or after that call.
     */
    private View.OnClickListener onCancelListener;
    private View.OnClickListener onConfirmListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    public DialogBuilder(Context context, int themeResId, int layoutResId) {
        this.context = context;
        this.themeResId = themeResId;
        this.dialog = new Dialog(context, themeResId);
        // With id 0 the dialog exists but has no content view and layout stays null, so the view
        // setters cannot be used.
        if (layoutResId == 0) return;
        this.layoutResId = layoutResId;
        // Inflated with no parent, so the root view's layout_ attributes are not resolved against
        // a container before setContentView.
        this.layout = LayoutInflater.from(context).inflate(layoutResId, null, false);
        this.dialog.setContentView(layout);
        // The window animation is set only on this path, so a dialog built with layout id 0 keeps
        // the theme's default animation.
        dialog.getWindow().setWindowAnimations(R.style.adsStyle);
    }
    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public DialogBuilder setCancelable(Boolean cancelable){
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder title(CharSequence title){
        this.title = title;
        return this;
    }

    public DialogBuilder message(CharSequence message){
        this.message = message;
        return this;
    }

    public DialogBuilder cancelText(CharSequence cancelText){
        this.cancelText = cancelText;
        return this;
    }

    public DialogBuilder sureText(CharSequence confirmText){
        this.confirmText = confirmText;
        return this;
    }

    public DialogBuilder setOnCancelListener(View.OnClickListener cancelListener){
        this.onCancelListener = cancelListener;
        return this;
    }

    public DialogBuilder setOnConfirmListener(View.OnClickListener confirmListener){
        this.onConfirmListener = confirmListener;
        return this;
    }

    /**
     * visible takes View.VISIBLE, View.INVISIBLE or View.GONE, and resourceId must name a view
     * inside the inflated layout.
     */
    public DialogBuilder setViewVisible(int resourceId, int visible){
        this.layout.findViewById(resourceId).setVisibility(visible);
        return this;
    }

    public DialogBuilder setText(int resourceId, String text){
        ((TextView)this.layout.findViewById(resourceId)).setText(text);
        return this;
    }

    public DialogBuilder setImageBitmap(int resourceId, Bitmap bitmap){
        ((ImageView)this.layout.findViewById(resourceId)).setImageBitmap(bitmap);
        return this;
    }

    /**
     * The click runs the caller's cancel listener first and dismisses afterwards, so the listener
     * still sees the dialog showing; the NBS enter and exit calls bracket both steps for click
     * tracking.
     */
    public DialogBuilder setCancelViewId(int resourceId){
        this.layout.findViewById(resourceId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if(onCancelListener != null)
                    onCancelListener.onClick(view);
                if(dialog != null)
                    dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return this;
    }

    /**
     * The cancelable flag is applied here rather than in setCancelable, so calls made after
     * build() do not reach the dialog; each call returns the same instance.
     */
    public Dialog build(){
        dialog.setCancelable(cancelable);
        return dialog;
    }
}

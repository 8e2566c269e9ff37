/*
 * Builds a dialog from the normal_dialog layout with an optional title, content text, image and up
 * to two buttons. The constructor binds every view, so the chained setters can be called right
 * after construction. Each button click goes to OnDialogClickListener, whose boolean return
 * decides whether the dialog closes; without a listener either button closes it.
 */
package com.vk.weex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.vk.weex.R;

@NBSInstrumented
public class NormalDialog extends Dialog implements View.OnClickListener {
  /**
   * When null, both buttons simply dismiss.
   */
  private OnDialogClickListener listener;

  private TextView titleView;
  private TextView contentView;
  private TextView cancelView;
  private TextView doneView;
  private View divider;
  private ImageView imageView;

  public NormalDialog(@NonNull Activity activity, int themeResId) {
    super(activity, themeResId);
    initView();
  }

  /**
   * Each id must exist in the layout, because every setter reads these fields without a null
   * check.
   */
  private void initView() {
    setContentView(R.layout.normal_dialog);
    titleView = findViewById(R.id.dialog_title);
    contentView = findViewById(R.id.dialog_content);
    cancelView = findViewById(R.id.dialog_cancel);
    doneView = findViewById(R.id.dialog_done);
    divider = findViewById(R.id.dialog_button_divider);
    imageView = findViewById(R.id.dialog_image);

    cancelView.setOnClickListener(this);
    doneView.setOnClickListener(this);
  }

  public NormalDialog setOnDialogClickListener(OnDialogClickListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * A null or empty string hides the view and clears its text; any other string shows it.
   */
  public NormalDialog setData(String title, String content) {
    if (TextUtils.isEmpty(title)) {
      titleView.setVisibility(View.GONE);
      titleView.setText("");
    } else {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    }

    if (TextUtils.isEmpty(content)) {
      contentView.setVisibility(View.GONE);
      contentView.setText("");
    } else {
      contentView.setVisibility(View.VISIBLE);
      contentView.setText(content);
    }

    return this;
  }

  /**
   * 0 hides the image; a non-zero id also turns the content text opaque dark grey, which hiding
   * the image later does not undo.
   */
  public NormalDialog setDialogImage(int drawableId) {
    if (drawableId == 0) {
      imageView.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(drawableId);
      contentView.setTextColor(0xff333333);
    }
    return this;
  }

  /**
   * An empty label hides this button and also the divider between the two buttons; a label shows
   * the divider again when the other button shows too.
   */
  public NormalDialog setCancelText(String cancel) {
    if (TextUtils.isEmpty(cancel)) {
      cancelView.setVisibility(View.GONE);
      cancelView.setText("");
      divider.setVisibility(View.GONE);
    } else {
      cancelView.setVisibility(View.VISIBLE);
      cancelView.setText(cancel);
      divider.setVisibility(doneView.getVisibility());
    }
    return this;
  }
  /**
   * Same divider rule as setCancelText, here copying the cancel button's visibility.
   */
  public NormalDialog setDoneText(String done) {
    if (TextUtils.isEmpty(done)) {
      doneView.setVisibility(View.GONE);
      doneView.setText("");
      divider.setVisibility(View.GONE);
    } else {
      doneView.setVisibility(View.VISIBLE);
      doneView.setText(done);
      divider.setVisibility(cancelView.getVisibility());
    }
    return this;
  }

  /**
   * Clicks from any other view pass through unhandled; the instrumentation enter and exit calls
   * bracket the handling.
   */
  @Override
  public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v, this);
    int id = v.getId();
    if (id == R.id.dialog_cancel) {
      if (listener != null) {
        // true closes the dialog, false leaves it open.
        boolean result = listener.onClickCancel();
        if (result) dismiss();
      } else dismiss();
    }else if(id== R.id.dialog_done){
      if (listener != null) {
        boolean result = listener.onClickDone();
        if (result) dismiss();
      } else dismiss();
    }
    NBSActionInstrumentation.onClickEventExit();
  }

  /**
   * Each method returns whether the dialog should close after its button is clicked.
   */
  public interface OnDialogClickListener {
    boolean onClickCancel();

    boolean onClickDone();
  }
}

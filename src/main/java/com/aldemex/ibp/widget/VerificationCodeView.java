/*
 * Builds its own children in code: a horizontal row of CODE_LENGTH text boxes, with a transparent
 * EditText laid over it in the FrameLayout. Typed digits go into the EditText, whose TextWatcher
 * copies each character into the matching box and calls the listener once the text reaches full
 * length. backFocus removes the last digit through the same EditText, so the boxes update through
 * that watcher too.
 */
package com.aldemex.ibp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.ibp.R;

/**
 * 验证码输入框：一排数字格，下面是一个看不见的输入框，点按即弹出数字键盘；
 * 输满 CODE_LENGTH 位后回调 OnCodeFinishListener
 */
public class VerificationCodeView extends FrameLayout {

    /**
     * 短信验证码位数
     */
    public static final int CODE_LENGTH = 6;

    /**
     * Box i shows character i of the EditText text, or nothing when the text is shorter than i +
     * 1.
     */
    private final TextView[] codeViews = new TextView[CODE_LENGTH];
    private EditText editText;
    private OnCodeFinishListener onCodeFinishListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        int space = getResources().getDimensionPixelSize(R.dimen.verification_code_space);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView codeView = new TextView(context);
            codeView.setGravity(Gravity.CENTER);
            codeView.setTextSize(22);
            codeView.setTextColor(Color.parseColor("#333333"));
            codeView.setBackgroundResource(R.drawable.verification_code_box);
            // Width 0 with weight 1 gives every box an equal share of the row; margins on both
            // sides make the gap between neighbours twice the space dimension.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(space, 0, space, 0);
            codeLayout.addView(codeView, params);
            codeViews[i] = codeView;
        }
        // Added before the EditText, so the row lies underneath and the full-size transparent
        // EditText above it takes the taps.
        addView(codeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and a hidden cursor leave only the boxes visible, so the typed text
        // appears only through the boxes.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter stops input at CODE_LENGTH characters, so the text never holds more
        // characters than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Example: text 123 fills boxes 0 to 2 with 1, 2 and 3 and clears boxes 3 to
                    // 5.
                    codeViews[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // Fires whenever a change leaves the text at full length, so it fires again after
                // backFocus and one new digit; with no listener set the full code is just shown.
                if (s.length() == CODE_LENGTH && onCodeFinishListener != null) {
                    onCodeFinishListener.onComplete(s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 删去最后一位，光标回到该格，可重新输入
     */
    public void backFocus() {
        Editable text = editText.getText();
        if (text.length() > 0) {
            // Deleting through the Editable triggers afterTextChanged, which clears that box; an
            // empty text is left as it is.
            text.delete(text.length() - 1, text.length());
        }
        // Focus goes back to the hidden EditText so the next digit lands there.
        editText.requestFocus();
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.onCodeFinishListener = listener;
    }

    /**
     * 验证码输满回调
     */
    public interface OnCodeFinishListener {
        void onComplete(String content);
    }
}

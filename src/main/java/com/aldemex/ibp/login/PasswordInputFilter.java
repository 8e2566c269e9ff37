/*
 * Filters password typing on the login screen. Inserted text that the activity's presenter rejects
 * is dropped with a toast, and the field is capped at 20 chars, so longer insertions are cut to
 * fit.
 */
package com.aldemex.ibp.login;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.aldemex.ibp.R;

class PasswordInputFilter implements InputFilter {
    final LoginActivity loginActivity;

    PasswordInputFilter(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence newChar = source.subSequence(start, end);
        // Returning an empty string discards the insertion. Deletions pass this check because the
        // inserted text is empty.
        if (!TextUtils.isEmpty(newChar) && !loginActivity.loginPresenter.checkPasswordInput(newChar.toString())) {
            Toast.makeText(loginActivity, R.string.input_password_error, Toast.LENGTH_SHORT).show();
            return "";
        }

        // 长度校验
        int remain = 20 - (dest.length() - (dend - dstart));
        // remain is the room left once the replaced range is removed; e.g. with 18 chars and 5
        // pasted over no selection, remain is 2, so only the first 2 chars are kept.
        if (remain <= 0) {
            Toast.makeText(loginActivity, R.string.input_password_length_error, Toast.LENGTH_SHORT).show();
            return "";
        } else if (remain >= end - start) {
            return null;
        } else {
            int keep = remain + start;
            // Stepping back off a high surrogate keeps a pair from being split; if that leaves
            // nothing, the insertion is dropped.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
}

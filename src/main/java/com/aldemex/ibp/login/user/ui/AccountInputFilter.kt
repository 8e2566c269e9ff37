/*
 * Rebuilds the text the field would hold after each edit and rejects edits that break the account
 * format. A leading 'c' or 'C' marks an enterprise account of at most 7 characters in total. Any
 * other text is a personal account of at most 11 characters. Everything after the optional prefix
 * must be digits.
 */
package com.aldemex.ibp.login.user.ui

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.widget.Toast
import com.aldemex.ibp.R
import java.util.regex.Pattern

class AccountInputFilter(private val context: Context) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val charSequence = source.subSequence(start, end)
        // The result is dest before dstart, plus the inserted characters, plus dest after dend.
        // For example, typing "3" at the end of "C12" gives "C123".
        val sb = StringBuilder()
        sb.append(dest.subSequence(0, dstart))
        sb.append(charSequence)
        sb.append(dest.subSequence(dend, dest.length))
        val length = sb.length
        //判空不需要检测
        if (length == 0) {
            return null
        }
        val firstChar = sb[0]
        val isEnterprise = 'c' == firstChar || 'C' == firstChar
        val beginNum = if (isEnterprise) 1 else 0
        val inputLength = if (isEnterprise) 7 else 11
        // "C1234567" has length 8, which is more than 7, so it is rejected. "12345678901" has
        // length 11 and passes.
        if (length > inputLength) {
            Toast.makeText(context, if (isEnterprise) R.string.enterprise_input_error else R.string.person_input_error, Toast.LENGTH_SHORT).show()
            // Returning the replaced span keeps the old text, while returning null accepts the
            // edit.
            return dest.subSequence(dstart, dend)
        }
        val number = sb.subSequence(beginNum, sb.length).toString()
        // A lone "C" leaves number empty, so it passes without the digit check.
        if (!TextUtils.isEmpty(number)) {
            val pattern = Pattern.compile("^\\d+$")
            val matcher = pattern.matcher(number)
            if (!matcher.find()) {
                Toast.makeText(context, if (isEnterprise) R.string.enterprise_input_error else R.string.person_input_error, Toast.LENGTH_SHORT).show()
                return dest.subSequence(dstart, dend)
            }
        }
        return null
    }
}

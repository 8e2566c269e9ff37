/*
 * Extends the Weex input component with methods scripts can call: clear the text, fill it, read it
 * back through a callback, and toggle password masking. Each method works on the host edit text
 * and does nothing, or reports empty text, when the component has no view.
 */
package com.vk.weex.component;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.socks.library.KLog;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXInput;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;

public class WXEditView extends WXInput {

    public WXEditView(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    @JSMethod
    public void clear() {
        KLog.d("marvin", "clearAction:");
        WXEditText editText = getHostView();
        // Clears only non-empty text; an empty field is left untouched.
        if(editText != null && editText.getText().length() > 0) {
            editText.getText().clear();
        }
    }

    @JSMethod
    public void fill(String text) {
        WXEditText editText = getHostView();
        if(editText != null) {
            // A null from script empties the field instead of passing null on to setText.
            if (text == null) {
                editText.setText("");
                return;
            }
            editText.setText(text);
        }
    }

    @JSMethod
    public void getTextCustomVk(JSCallback callback) {
        WXEditText editText = getHostView();
        // With no host view the callback still fires, with an empty string, so the script gets an
        // answer either way.
        callback.invoke(editText != null ? editText.getText().toString() : "");
    }

    @JSMethod
    public void show(boolean visibility) {
        WXEditText editText = getHostView();
        if(editText != null) {
            // true shows the characters as typed; false masks them as a password, e.g. show(false)
            // turns "abc" into three dots.
            if (visibility) {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }
}

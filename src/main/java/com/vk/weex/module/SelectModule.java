/*
 * Shows a single-column option picker built from a JSON string and sends the chosen option text
 * back to the script. openDialog parses the "options" array and the "title", feeds the options
 * into an OptionsPickerView, and the selection listener passes the chosen string through the
 * private callback helper. If parsing fails, the picker still opens, with no options and an empty
 * title.
 */
package com.vk.weex.module;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.aldemex.general.plugin.picker.base.listener.OnOptionsSelectListener;
import com.aldemex.general.plugin.picker.select.builder.OptionsPickerBuilder;
import com.aldemex.general.plugin.picker.select.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class SelectModule extends WXModule {

    @JSMethod(uiThread = true)
    public void openDialog(String readableMap, final JSCallback callback) {
        JSONObject json = null;
        List<String> options = null;
        // readableMap内容解析
        String title = "";
        // Any parse failure, including a missing "options" key that leaves jsonArray null, is
        // caught here, so options stays null and the list below stays empty.
        try {
            json = JSON.parseObject(readableMap);
            JSONArray jsonArray = json.getJSONArray("options");
            options = JSON.parseArray(jsonArray.toJSONString(), String.class);
            title = json.getString("title");
            title = TextUtils.isEmpty(title) ? "" : title;
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Always a non-null list, so the picker and the size check in the listener never see null.
        final List<String> items = new ArrayList<>();
        if (options != null) {
            items.addAll(options);
        }

        //条件选择器
        final OptionsPickerView picker = new OptionsPickerBuilder(mWXSDKInstance.getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                // Guards the index, so selecting from an empty list invokes nothing instead of
                // throwing.
                if (items.size() > options1)
                    SelectModule.this.callback(items.get(options1), callback);
            }
        }).setCancelText("取消")
                .setSubmitText("确认")
                .setSubCalSize(14)
                .setOutSideCancelable(false)
                .setSubmitColor(0xFF0087FF)
                .setCancelColor(0xFF333333)
                .setTitleBgColor(0xFFFFFFFF)
                .setTitleSize(16)
                .setTitleText(title)
                .setBgColor(0xFFFFFFFF)
                .isCenterLabel(false)
                .setDividerColor(0xFFE1E2E3)
                .setTextColorOut(0xFFBEC0C8)
                .setTextColorCenter(0xFF333333)
                .setContentTextSize(20)
                .setLineSpacingMultiplier(2.2f)
                .isDialog(false)
                .build();
        // Only the first column gets data; passing null for the other two leaves a single-level
        // picker.
        picker.setPicker(items, null, null);
        picker.show();

    }

    /**
     * A null selection reaches the script as the literal text "back is null!"; a null callback is
     * skipped.
     */
    private void callback(String back, JSCallback callback) {
        if (callback != null) {
            callback.invoke(back == null ? "back is null!" : back);
        }
    }


}

/*
 * Shows a bottom-aligned, full-width dialog listing cities in a RecyclerView; tapping a city
 * forwards it to the caller's listener and closes the dialog, and a close button cancels it. The
 * list comes from fillData, which can be called any time after construction because the
 * constructor already builds the view and the adapter.
 */
package com.aldemex.ibp.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.ibp.R;
import com.aldemex.ibp.login.adapter.CityAdapter;
import com.aldemex.ibp.main.model.CityProjectModel;

import java.util.List;

@NBSInstrumented
public class SelectCityDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private RecyclerView cityView;
    private OnClickSelectCityListener listener;
    private CityAdapter adapter;

    /**
     * Touching outside does not dismiss the dialog, so it closes only on a city choice with a
     * listener set, the close button, or a standard cancel such as the back key.
     */
    public SelectCityDialog(@NonNull Activity context, OnClickSelectCityListener clickSelectCityListener) {
        super(context, R.style.city_dialog_style);
        listener = clickSelectCityListener;
        activity = context;
        initView();
        this.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        setContentView(R.layout.dialog_register_select_city);
        cityView = findViewById(R.id.city_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        cityView.setLayoutManager(layoutManager);

        // The adapter's selection is forwarded and then the dialog is cancelled; with a null
        // listener a tap neither forwards nor closes.
        adapter = new CityAdapter(getContext(), new OnClickSelectCityListener() {
            @Override
            public void onClickSelectCity(CityProjectModel cityModel) {
                if (listener != null) {
                    listener.onClickSelectCity(cityModel);
                    SelectCityDialog.this.cancel();
                }
            }
        });
        cityView.setAdapter(adapter);

        findViewById(R.id.close_dialog).setOnClickListener(this);
    }

    public void fillData(List<CityProjectModel> list) {
        adapter.setDataList(list);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls pair up around the click handling, so the exit must stay after
        // the branch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.close_dialog) {
            SelectCityDialog.this.cancel();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnClickSelectCityListener {
        void onClickSelectCity(CityProjectModel cityModel);
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(); the width is set to the display's
        // width so the dialog spans the screen at the bottom.
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = display.getWidth(); //设置宽度
        window.setAttributes(layoutParams);
    }
}

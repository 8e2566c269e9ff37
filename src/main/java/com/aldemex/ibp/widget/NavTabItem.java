/*
 * Tab label view: it inflates a title and a selection marker, can be configured from XML
 * attributes, and uses setSelect to switch both the selected state and the marker.
 */
package com.aldemex.ibp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.aldemex.ibp.R;

public class NavTabItem extends RelativeLayout {

    private TextView titleView;
    private View selectLabelView;

    public NavTabItem(Context context) {

        super(context);
        init(null, 0);
    }

    public NavTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public NavTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * XML attributes are read only when the view comes from a layout. An empty title keeps the
     * layout's own text, and the select flag defaults to false. The styled attributes are recycled
     * once read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, this, true);
        titleView = view.findViewById(R.id.label);
        selectLabelView = view.findViewById(R.id.select_label);
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.NavTabItem, defStyle, 0);
            // attribute indices within R.styleable.NavTabItem
            String title = a.getString(R.styleable.NavTabItem_nav_tab_title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            boolean isSelect = a.getBoolean(R.styleable.NavTabItem_nav_tab_select, false);

            KLog.i("tabItem", "title:" + title + " isSelect:" + isSelect);
            setSelect(isSelect);
            a.recycle();
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Selected state is passed to this view and to the title so that selector resources react. The
     * marker is shown only for the selected tab, and its visibility is written only when it
     * changes.
     */
    public void setSelect(boolean isSelect) {
        setSelected(isSelect);
        titleView.setSelected(isSelect);
        int visibility = isSelect ? View.VISIBLE : View.GONE;
        if (selectLabelView.getVisibility() != visibility) {
            selectLabelView.setVisibility(visibility);
        }
    }
}

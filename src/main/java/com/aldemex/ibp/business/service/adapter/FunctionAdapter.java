/*
 * Adapter for the function grid: each cell shows the item's name and icon and, when its subscript
 * count is above zero, a badge with that number. Placeholder items of type MenuConstant.EMPTY_OBJ
 * use a local image resource instead of loading a remote icon. An optional background color set
 * through setBgColor is applied to every cell as it binds.
 */
package com.aldemex.ibp.business.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.service.MenuConstant;
import com.aldemex.ibp.business.service.model.FunctionData;

public class FunctionAdapter extends BaseRecyclerAdapter<FunctionData> {

    private Context mContext;
    /**
     * Zero means no color was set, and the cell background is then left as the layout defines it.
     */
    private int bgColor;

    public FunctionAdapter(Context context) {
        mContext = context;

    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.function_item_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int realPosition, FunctionData item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.textView.setText(item.getServerName());

        // A placeholder whose resource id is 0 gets no image call, so its image view keeps
        // whatever it showed before.
        if (item.getType() == MenuConstant.EMPTY_OBJ) {
            // 空项使用本地图标
            if(item.getFunctionImageResId()!=0) {
                viewHolder.imageView.setImageResource(item.getFunctionImageResId());
            }
        } else {
            GlideUtils.loadImg(mContext, "http://resource.example/" + item.getServerIcon(), viewHolder.imageView, R.mipmap.content_null, R.mipmap.content_null, null);
        }

        // 根据 subscripts 的值来控制样式
        if (item.getSubscript() > 0) {
            if (viewHolder.subscript.getVisibility() != View.VISIBLE) {
                viewHolder.subscript.setVisibility(View.VISIBLE);
            }
            viewHolder.subscript.setText(String.valueOf(item.getSubscript()));
        } else {
            if (viewHolder.subscript.getVisibility() != View.GONE) {
                viewHolder.subscript.setVisibility(View.GONE);
            }
        }

        // Applied on every bind once set, so all cells share the same color.
        if (bgColor != 0) {
            viewHolder.itemContainer.setBackgroundColor(bgColor);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private TextView textView;

        private TextView subscript;

        private RelativeLayout itemContainer;

        public ViewHolder(View view) {
            super(view);
            imageView =  view.findViewById(R.id.function_image_view);
            textView =  view.findViewById(R.id.function_name_view);
            subscript =  view.findViewById(R.id.subscript_text);
            itemContainer =  view.findViewById(R.id.item_container);
        }
    }
}

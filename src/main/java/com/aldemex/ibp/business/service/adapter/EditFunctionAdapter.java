/*
 * Adapter for the menu editing grid, used either as the home-link row or as a function list. Each
 * item is drawn as a placeholder slot when its type is MenuConstant.EMPTY_OBJ, or else as icon and
 * name with an optional add or delete button. The button shows when the adapter is a home-link
 * adapter or after showAddButton, and its icon follows the item's own home-link flag. Drag moves
 * from an item-touch helper reorder mDatas in place, refresh the view and report the swap to
 * EditFunctionListener; button taps report the current position and item.
 */
package com.aldemex.ibp.business.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.service.MenuConstant;
import com.aldemex.ibp.business.service.model.FunctionData;

public class EditFunctionAdapter extends BaseRecyclerAdapter<FunctionData> implements ItemTouchHelperAdapter {

    private EditFunctionListener<FunctionData> listener;
    /**
     * Fixed at construction; when true the add or delete buttons show regardless of showAddButton.
     */
    private boolean isHomeLink = false;
    /**
     * Toggled by showAddButton and hideAddButton, each of which rebinds every row.
     */
    private boolean showAddButton = false;


    private Context mContext;

    public EditFunctionAdapter(final Context context,boolean isHomeLinkAdapter) {
        mContext = context;
        isHomeLink = isHomeLinkAdapter;
    }


    public void setEditFunctionListener(EditFunctionListener<FunctionData> editFunctionListener) {
        this.listener = editFunctionListener;
    }

    // 显示加减按钮
    public void showAddButton(){
        showAddButton = true;
        notifyDataSetChanged();
    }

    // 隐藏加减按钮
    public void hideAddButton(){
        showAddButton = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public FunctionData getFunctionData(int pos) {
        // Returns null for a missing list or an index past the end, e.g. pos 5 on a 5-item list.
        return mDatas != null && pos < mDatas.size() ? mDatas.get(pos) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.function_edit_item_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int realPosition, final FunctionData item) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        // Each visibility is set only when it differs, and both branches set both layouts, so a
        // recycled holder ends up in the right state either way.
        if (item.getType() == MenuConstant.EMPTY_OBJ) {
            // 控制占位布局显示
            if (viewHolder.emptyLayout.getVisibility() != View.VISIBLE) {
                viewHolder.emptyLayout.setVisibility(View.VISIBLE);
            }
            if (viewHolder.functionLayout.getVisibility() != View.GONE) {
                viewHolder.functionLayout.setVisibility(View.GONE);
            }

        } else {

            // 控制占位布局显示
            if (viewHolder.emptyLayout.getVisibility() != View.GONE) {
                viewHolder.emptyLayout.setVisibility(View.GONE);
            }
            if (viewHolder.functionLayout.getVisibility() != View.VISIBLE) {
                viewHolder.functionLayout.setVisibility(View.VISIBLE);
            }

            // 首页链接或编辑状态时显示加减按钮
            int addDeleteVisible = (isHomeLink || showAddButton) ? View.VISIBLE : View.GONE;

            viewHolder.textView.setText(item.getServerName());
            // The icon path from the item is appended to a fixed host prefix, and content_null
            // serves as both placeholder and error image.
            GlideUtils.loadImg(mContext, "http://resource.example/" + item.getServerIcon(), viewHolder.imageView, R.mipmap.content_null, R.mipmap.content_null, null);

            if (viewHolder.deleteAddView.getVisibility() != addDeleteVisible) {
                viewHolder.deleteAddView.setVisibility(addDeleteVisible);
            }

            if (addDeleteVisible == View.VISIBLE) {
                // 加号按钮状态
                viewHolder.deleteAddView.setImageResource(item.isHomeLink() ? R.drawable.ic_btn_delete : R.drawable.ic_btn_add);
                viewHolder.deleteAddView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            // Reads the adapter position at click time, so a row moved by dragging
                            // since binding reports its current index; the home-link flag is
                            // passed as the isDeleteButton argument.
                            listener.onAddDeleteButtonClick(viewHolder.getAdapterPosition(), item, item.isHomeLink());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Moves one item by removing it and inserting it at the target index; for [A,B,C,D] moving 0
     * to 2 gives [B,C,A,D], and the view is told the same from and to indexes. A negative source,
     * as sent for a stale drag, is ignored.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0) {
            return;
        }
        FunctionData fromEntity = mDatas.remove(fromPosition);
        if (fromPosition > toPosition) {
            mDatas.add(toPosition, fromEntity);
        } else {
            mDatas.add(toPosition, fromEntity);
        }
        notifyItemMoved(fromPosition, toPosition);
        if (this.listener != null) {
            listener.onItemSwap(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
    }

    private class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;

        private TextView textView;

        private ImageView deleteAddView;

        // 功能布局
        private View functionLayout;
        // 占位布局
        private View emptyLayout;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.edit_function_image_view);
            textView = view.findViewById(R.id.edit_function_name_view);
            deleteAddView = view.findViewById(R.id.edit_function_delete_add_view);
            functionLayout = view.findViewById(R.id.edit_function_layout);
            emptyLayout = view.findViewById(R.id.edit_empty_layout);
        }
    }


    /**
     * Receives reorder results and add or delete taps; the type parameter is not used by either
     * method.
     */
    public interface EditFunctionListener<T> {
        // 交换位置的回调
        void onItemSwap(int fromPosition, int toPosition);

        // 点击了加号或减号按钮
        void onAddDeleteButtonClick(int position, FunctionData functionData, boolean isDeleteButton);
    }


}

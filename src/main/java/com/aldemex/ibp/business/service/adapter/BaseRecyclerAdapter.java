/*
 * Generic adapter base. RecyclerView's onCreateViewHolder and onBindViewHolder forward to the
 * subclass's onCreate and onBind, passing the item at that position from mDatas. While a listener
 * is set, each bound row gets a click handler that reports the row's current position and item.
 */
package com.aldemex.ibp.business.service.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 列表适配器基类：子类只需创建和绑定 ViewHolder，点击整行回调 OnItemClickListener。
 * setDatas 保留传入的列表引用，调用方修改该列表后刷新即可。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Subclasses must implement getItemCount, which this class leaves abstract. The count must not
     * exceed this list's size, or the get(position) in onBindViewHolder throws.
     */
    protected List<T> mDatas;

    private OnItemClickListener<T> mListener;

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mListener = onItemClickListener;
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        onBind(holder, position, mDatas.get(position));
        // A listener set after a row was bound reaches that row only when it is bound again.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拖动后位置会变，点击时再取当前位置
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION means the row was removed or the adapter is mid-update, so the
                    // tap is ignored.
                    if (mListener != null && pos != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(pos, mDatas.get(pos));
                    }
                }
            });
        }
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int realPosition, T item);

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}

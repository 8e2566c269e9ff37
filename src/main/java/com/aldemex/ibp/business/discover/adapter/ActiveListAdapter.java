/*
 * Shows a list of ActiveModel entries in a RecyclerView, with one ActiveItemView per row. Each row
 * is built in code and shares the click listener passed to the constructor. Data arrives only
 * through updateData, which redraws the whole list.
 */
package com.aldemex.ibp.business.discover.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.business.discover.model.ActiveModel;
import com.aldemex.ibp.business.discover.view.ActiveItemView;

import java.util.ArrayList;
import java.util.List;

public class ActiveListAdapter extends RecyclerView.Adapter<ActiveListAdapter.ViewHolder> {

    private List<ActiveModel> activeModels;
    private Context mContext;

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list, so
     * clearing or refilling that list elsewhere leaves the rows unchanged until the next call. A
     * null argument leaves the list empty.
     */
    public void updateData(List<ActiveModel> activeModels){
        if (this.activeModels == null) {
            this.activeModels = new ArrayList<>();
        } else {
            this.activeModels.clear();
        }
        if (activeModels != null) {
            this.activeModels.addAll(activeModels);
        }
        notifyDataSetChanged();
    }

    private ActiveItemView.OnActiveClickListener listener;

    public ActiveListAdapter(Context mContext, ActiveItemView.OnActiveClickListener listener){
        this.mContext = mContext;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ActiveItemView view = new ActiveItemView(mContext);
        view.setUseTopViewModel();
        view.setOnActiveClickListener(listener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActiveItemView view = (ActiveItemView) holder.itemView;
        view.setData(activeModels.get(position));
    }

    @Override
    public int getItemCount() {
        // Stays zero until updateData has been called once, because the list is created lazily.
        return activeModels == null ? 0 : activeModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(ActiveItemView itemView) {
            super(itemView);
        }
    }
}

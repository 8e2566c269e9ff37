/*
 * Adapter for the home-link row that shows only each item's icon, loaded from the fixed host
 * prefix plus the item's icon path. Its setOnItemClickListener override has an empty body, so
 * listeners passed to it are never stored.
 */
package com.aldemex.ibp.business.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.service.model.FunctionData;

public class HomeLinkAdapter extends BaseRecyclerAdapter<FunctionData> {

    private Context mContext;

    public HomeLinkAdapter(Context context) {
        mContext = context;
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflates with the parent and attachToRoot false so the cell takes the RecyclerView's
        // layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.function_service_home_link_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position, final FunctionData item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        GlideUtils.loadImg(mContext, "http://resource.example/" + item.getServerIcon(), viewHolder.imageView, 0, 0, null);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.home_link_icon);
        }
    }

    /**
     * Listeners passed here are dropped, so taps on this row do nothing through the base adapter.
     */
    @Deprecated
    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    }
}

/*
 * Sizes a RecyclerView to a list of MarketModel entries and creates each row from the same simple
 * market layout used for city and market rows. It also keeps a selected index, which starts at -1.
 * Only setSelectIndex triggers a redraw; setMarketList just replaces the list.
 */
package com.aldemex.ibp.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.R;
import com.aldemex.ibp.main.listener.OnMarketClickListener;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.List;

public class MarketListAdapter extends RecyclerView.Adapter<MarketListAdapter.ViewHolder> {

    private Context mContext;
    private List<MarketModel> marketModels;
    private OnMarketClickListener listener;
    /**
     * Starts at -1, before any call to setSelectIndex.
     */
    private int selectIndex;

    public MarketListAdapter(Context context, OnMarketClickListener listener) {
        this.mContext = context;
        this.listener = listener;
        selectIndex = -1;
    }

    public void setMarketList(List<MarketModel> marketModels) {
        // No refresh is triggered here, so the new size only reaches the view on the next notify,
        // such as from setSelectIndex.
        this.marketModels = marketModels;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // Every row is rebound, not just the old and new selected rows.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.market_item_view_simple, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return marketModels == null ? 0 : marketModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView marketName;

        ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        void initView(View itemView) {
        }

        void showData(MarketModel marketModel, boolean isShortDivider) {

        }
    }
}

/*
 * Shows a list of MarketModel entries as one text row each, displaying only the market name, and
 * passes the tapped market to the OnCityMarketClickListener. Nothing is shown until setDataList
 * supplies a list, which also triggers a full refresh.
 */
package com.aldemex.ibp.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.R;
import com.aldemex.ibp.main.listener.OnCityMarketClickListener;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.List;

public class AlreadyReadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnCityMarketClickListener listener;
    private List<MarketModel> list;

    public AlreadyReadAdapter(Context context, OnCityMarketClickListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public void setDataList(List<MarketModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so layout parameters from the root of the item XML
        // are not applied to it.
        View view = View.inflate(mContext, R.layout.adapter_already_read_item, null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MyHolder) holder).fullData(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The market is read from the current list using the position captured at bind
                    // time, not from the holder.
                    listener.onMarketClick(list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list stays null until setDataList is called, so the view shows no rows before then.
        return list == null ? 0 : list.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public MyHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.flow_text);
        }

        public void fullData(MarketModel marketModel) {
            textView.setText(marketModel.getMarketName());
        }
    }
}

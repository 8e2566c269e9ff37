/*
 * Renders one flat list that mixes city header rows (CityProjectModel) and market rows
 * (MarketModel), all built from a single layout whose city and market sections are switched on or
 * off per row. onBindViewHolder chooses the section from the item's runtime type. Only market rows
 * get a click handler, and it passes that market to the listener. The adapterType fixed in the
 * constructor decides, for every row, whether the search icon is visible. The list set through
 * setDataList is held and returned by reference.
 */
package com.aldemex.ibp.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.R;
import com.aldemex.ibp.main.listener.OnCityMarketClickListener;
import com.aldemex.ibp.main.model.BaseDataModel;
import com.aldemex.ibp.main.model.CityProjectModel;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.List;

public class CityProjectAdapter extends RecyclerView.Adapter<CityProjectAdapter.ViewHolder> {

    /**
     * With TYPE_CITY_PROJECT the search icon is hidden; any other value, including
     * TYPE_SEARCH_PROJECT, shows it.
     */
    public static final int TYPE_CITY_PROJECT = 1;
    public static final int TYPE_SEARCH_PROJECT = 2;
    private int adapterType = TYPE_CITY_PROJECT;
    private Context mContext;
    private List<BaseDataModel> dataList;
    private OnCityMarketClickListener listener;

    public CityProjectAdapter(Context context, int adapterType, OnCityMarketClickListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.adapterType = adapterType;
    }

    public void setDataList(List<BaseDataModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<BaseDataModel> getDataList() {
        return dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every holder can be rebound as either a city or a market
        // row; attachToRoot false lets the parent's layout params apply without adding the view
        // early.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.market_item_view_simple, parent, false), adapterType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BaseDataModel data = dataList.get(position);
        if (data instanceof MarketModel) {
            BaseDataModel nextData = null;
            // For example, with five items, binding position 3 looks at index 4, while position 4
            // has no next item, so the last market row never shows the short divider.
            int nextPosition = position + 1;
            if (nextPosition < getItemCount()) {
                nextData = dataList.get(nextPosition);
            }
            // The short divider is shown only when the next item is also a market
            holder.showMarketData((MarketModel) data, nextData != null && nextData instanceof MarketModel);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMarketClick((MarketModel) data);
                    }
                }
            });
        } else if (data instanceof CityProjectModel) {
            holder.showCityData((CityProjectModel) data);
            // Holders are recycled, so a holder that last showed a market must lose that market's
            // click handler when it is reused for a city header.
            holder.itemView.setOnClickListener(null);
        } else {
            // Any other model type only clears the click handler; the views keep whatever text and
            // visibility the holder's previous bind left.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cityContainer;
        private TextView marketCount;
        private TextView cityName;
        private TextView marketName;
        private View marketLayout;
        private View shortDivider;
        private View searchProjectIcon;

        ViewHolder(View itemView, int adapterType) {
            super(itemView);
            initView(itemView, adapterType);
        }

        void initView(View itemView, int adapterType) {
            cityContainer = itemView.findViewById(R.id.city_name_container);
            marketCount = itemView.findViewById(R.id.market_count_view);
            cityName = itemView.findViewById(R.id.city_name_view);
            marketName = itemView.findViewById(R.id.market_name_view);
            marketLayout = itemView.findViewById(R.id.market_layout);
            shortDivider = itemView.findViewById(R.id.short_divider);
            searchProjectIcon = itemView.findViewById(R.id.search_project_icon);
            // This is set once per holder at creation, which works because adapterType cannot
            // change after the adapter is built.
            searchProjectIcon.setVisibility(adapterType == TYPE_CITY_PROJECT ? View.GONE : View.VISIBLE);
        }

        void showMarketData(MarketModel marketModel, boolean isShortDivider) {
            showCityMarketLayout(false);
            int visibleType =  isShortDivider ? View.VISIBLE : View.GONE;
            // Visibility is only changed when it differs, so an unchanged row avoids a redundant
            // setVisibility call.
            if (shortDivider.getVisibility() != visibleType) {
                shortDivider.setVisibility(visibleType);
            }
            marketName.setText(marketModel.getMarketName());
        }

        void showCityData(CityProjectModel cityProjectModel) {
            showCityMarketLayout(true);
            // The city_count format gets the first letter and then the city name, and market_count
            // gets the market size; the argument order must match the placeholders in those string
            // resources.
            cityName.setText(String.format(mContext.getResources().getString(R.string.city_count), cityProjectModel.getFirstLetter(), cityProjectModel.getCityName()));
            marketCount.setText(String.valueOf(String.format(mContext.getResources().getString(R.string.market_count), cityProjectModel.getMarketSize())));
        }

        /**
         * Exactly one of the two sections is visible after this call: the city container for
         * headers, the market layout for markets.
         */
        void showCityMarketLayout(boolean isCity) {
            int cityVisible = isCity ? View.VISIBLE : View.GONE;
            int marketVisible = isCity ? View.GONE : View.VISIBLE;
            if (cityContainer.getVisibility() != cityVisible) {
                cityContainer.setVisibility(cityVisible);
            }
            if (marketLayout.getVisibility() != marketVisible) {
                marketLayout.setVisibility(marketVisible);
            }
        }
    }
}

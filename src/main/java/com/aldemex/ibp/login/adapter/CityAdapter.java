/*
 * Shows CityProjectModel entries in a RecyclerView, one row per city with its name and first
 * letter. A tapped row's model is passed to the select-city listener given at construction.
 * setDataList swaps in a new list and redraws every row; until it is called, the adapter shows no
 * rows.
 */
package com.aldemex.ibp.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.R;
import com.aldemex.ibp.login.view.SelectCityDialog;
import com.aldemex.ibp.main.model.CityProjectModel;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

    private Context mContext;
    private List<CityProjectModel> dataList;
    private SelectCityDialog.OnClickSelectCityListener listener;

    public CityAdapter(Context mContext, SelectCityDialog.OnClickSelectCityListener listener){
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and refreshes every row at once. Passing null empties the view,
     * because getItemCount treats a null list as zero rows.
     */
    public void setDataList(List<CityProjectModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.dialog_select_city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.showMarketData(dataList.get(position));

        // A fresh click listener is attached on each bind, so a recycled row reports the model at
        // the position it was last bound to. With no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != listener){
                    listener.onClickSelectCity(dataList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returning zero for a null list means onBindViewHolder is never asked for a row before
        // data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView cityName;
        private TextView cityLetter;

        ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * Looks up the two TextViews once per holder, so each bind only sets text.
         */
        void initView(View itemView){
            cityName = itemView.findViewById(R.id.city_name);
            cityLetter = itemView.findViewById(R.id.city_latter);
        }

        void showMarketData(CityProjectModel cityProjectModel){
            cityName.setText(cityProjectModel.getCityName());
            cityLetter.setText(cityProjectModel.getFirstLetter());
        }
    }
}

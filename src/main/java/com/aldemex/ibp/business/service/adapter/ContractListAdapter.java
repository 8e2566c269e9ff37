/*
 * RecyclerView adapter that shows one row per contract: number, company, mall, store and formatted
 * start and end times. Rows are inflated from a fixed layout, and ViewHolder caches the text views
 * once per row. A tap on a row passes that row's ContractModel to the optional listener. A null
 * list shows as empty.
 */
package com.aldemex.ibp.business.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.service.listener.OnContractClickListener;
import com.aldemex.ibp.main.model.ContractModel;

import java.util.List;

public class ContractListAdapter extends RecyclerView.Adapter<ContractListAdapter.ViewHolder> {

    private Context mContext;
    private List<ContractModel> contractModelList;
    private OnContractClickListener listener;

    public ContractListAdapter(Context context, List<ContractModel> contractModelList, OnContractClickListener listener) {
        this.mContext = context;
        // Keeps the caller's list itself, so changes to it show after the caller notifies the
        // adapter.
        this.contractModelList = contractModelList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it twice.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_contract_item, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.showData(contractModelList.get(position));
        // A new listener is set on every bind, replacing the one from the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (listener != null) {
                    // Uses the position captured at bind time, so the lookup assumes the list has
                    // not shifted since then.
                    listener.OnContractClick(contractModelList.get(position));
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the bind methods are never reached with it.
        return contractModelList == null ? 0 : contractModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contractNoTextView;
        private TextView shopNameTextView;
        private TextView projectNameTextView;
        private TextView shopUnitTextView;
        private TextView startTimeTextView;
        private TextView endTimeTextView;

        ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        void initView(View view) {
            contractNoTextView = view.findViewById(R.id.contract_no);
            shopNameTextView = view.findViewById(R.id.contract_shop_name);
            projectNameTextView = view.findViewById(R.id.contract_project_name);
            shopUnitTextView = view.findViewById(R.id.contract_shop_unit_name);
            startTimeTextView = view.findViewById(R.id.contract_start_time);
            endTimeTextView = view.findViewById(R.id.contract_end_time);
        }

        /**
         * Null company, mall and store names show as empty text; the contract number and times are
         * passed as returned.
         */
        void showData(ContractModel item) {
            contractNoTextView.setText(item.getContNo());
            shopNameTextView.setText(item.getCompanyName() == null ? "" : item.getCompanyName());
            projectNameTextView.setText(item.getMallName() == null ? "" : item.getMallName());
            shopUnitTextView.setText(item.getStoreName() == null ? "" : item.getStoreName());
            startTimeTextView.setText(item.getFormatBeginTime());
            endTimeTextView.setText(item.getFormatEndTime());
        }

    }

}

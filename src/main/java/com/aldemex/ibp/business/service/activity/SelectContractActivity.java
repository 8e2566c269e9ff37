/*
 * Lists the contracts passed under CONTRACT_LIST. When one is tapped, it opens ReportsActivity
 * with that contract under CONTRACT, and the activity itself is the adapter's click listener.
 */
package com.aldemex.ibp.business.service.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.R;
import com.aldemex.ibp.base.HeadBarActivity;
import com.aldemex.ibp.business.service.adapter.ContractListAdapter;
import com.aldemex.ibp.business.service.listener.OnContractClickListener;
import com.aldemex.ibp.constant.KeyConstant;
import com.aldemex.ibp.main.model.ContractModel;

import java.util.ArrayList;

/**
 * 选择合同：有多份合同时先选一份（CONTRACT_LIST），再打开它的数据报表
 */
public class SelectContractActivity extends HeadBarActivity implements OnContractClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contract);
        initHeadBar(getString(R.string.select_contract_title));

        ArrayList<ContractModel> contractList = getIntent().getParcelableArrayListExtra(KeyConstant.INTENT_KEY.CONTRACT_LIST);
        RecyclerView recyclerView = findViewById(R.id.select_contract_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed as both the first and the last argument, and the last one is the
        // OnContractClickListener that receives row taps.
        recyclerView.setAdapter(new ContractListAdapter(this, contractList, this));
    }

    @Override
    public void OnContractClick(ContractModel contractModel) {
        Intent intent = new Intent(this, ReportsActivity.class);
        intent.putExtra(KeyConstant.INTENT_KEY.CONTRACT, contractModel);
        // This screen is not finished, so pressing back from the report returns to the list for
        // another choice.
        startActivity(intent);
    }
}

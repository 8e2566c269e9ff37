/*
 * Shows one contract's report. onCreate reads the ContractModel passed under CONTRACT, fills in
 * the company, shop and contract number at once, then posts userId, contNo and mallId to the
 * report URL. The callback hands the ReportModel to showReport. showReport fills the lease ring
 * and day counts, the charges, and the repair and complaint counts, and skips any section whose
 * part is null. Every label write goes through setText or setMoney.
 */
package com.aldemex.ibp.business.service.activity;

import android.os.Bundle;
import android.widget.TextView;


import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.HeadBarActivity;
import com.aldemex.ibp.business.service.model.ArrearsModel;
import com.aldemex.ibp.business.service.model.BillOtherModel;
import com.aldemex.ibp.business.service.model.ReportModel;
import com.aldemex.ibp.business.service.model.TenantModel;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.KeyConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.model.ContractModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;
import com.aldemex.ibp.widget.RentDateView;

import java.util.HashMap;
import java.util.Locale;

/**
 * 数据报表：所选合同（CONTRACT）的租期、欠费和报修投诉
 */
public class ReportsActivity extends HeadBarActivity {

    /**
     * Ring view that showReport feeds with the days used out of the whole lease.
     */
    private RentDateView rentDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        initHeadBar(getString(R.string.reports_title));
        rentDateView = findViewById(R.id.reports_rent_date_view);

        // The CONTRACT extra is required. SelectContractActivity puts it there, and every later
        // step reads from this object.
        ContractModel contract = getIntent().getParcelableExtra(KeyConstant.INTENT_KEY.CONTRACT);
        setText(R.id.reports_company_name, contract.getCompanyName());
        setText(R.id.reports_shop_name, contract.getStoreName());
        setText(R.id.reports_contract_no, contract.getContNo());
        // The request is sent after the header fields are set, so those show while the report
        // loads.
        requestReport(contract);
    }

    /**
     * 按合同号和项目请求租客报表
     */
    private void requestReport(ContractModel contract) {
        // The server looks up the report by user, contract number and project id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserHelper.getUserId());
        params.put("contNo", contract.getContNo());
        params.put("mallId", contract.getMallId());
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_REQUEST_REPORT, params, ReportModel.class, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel response) {
                // A failed business result shows the server's message. A success with no body
                // leaves the report views as the layout left them.
                if (response.isSuccess()) {
                    if (response.getBody() != null) {
                        showReport((ReportModel) response.getBody());
                    }
                } else {
                    ToastUtils.showShort(response.getResMessage());
                }
            }

            @Override
            public void onError(ResponseModel response) {
                // A network or parse failure gets a fixed message instead of the server's.
                ToastUtils.showShort(getString(R.string.reports_load_failed));
            }
        });
    }

    private void showReport(ReportModel report) {
        TenantModel tenant = report.getTenantInfo();
        if (tenant != null) {
            // 圆环为已过天数占整个租期（已过 + 剩余）的比例
            rentDateView.setProgress(tenant.getConsumeDay(), tenant.getConsumeDay() + tenant.getResidueDay());
            // With consumeDay 120 and residueDay 245 the ring gets 120 of 365, and these two
            // labels read 245 and 120.
            setText(R.id.reports_residue_day, String.valueOf(tenant.getResidueDay()));
            setText(R.id.reports_consume_day, String.valueOf(tenant.getConsumeDay()));
            setText(R.id.reports_lease_term, tenant.getLeaseTerm());
            setText(R.id.reports_start_date, tenant.getStartDate());
            setText(R.id.reports_end_date, tenant.getEndDate());
        }
        ArrearsModel arrears = report.getArrears();
        if (arrears != null) {
            // The total is shown as the server's string, while the paid-in figures below are
            // floats formatted by setMoney.
            setText(R.id.reports_cost_amount, arrears.getCostAmount());
            setMoney(R.id.reports_paid_in_rent, arrears.getPaidInRent());
            setMoney(R.id.reports_paid_in_property, arrears.getPaidInProperty());
            setMoney(R.id.reports_paid_in_hydropower, arrears.getPaidInHydropower());
            setMoney(R.id.reports_paid_in_bond, arrears.getPaidInBond());
            setMoney(R.id.reports_paid_in_other, arrears.getPaidInOther());
            setMoney(R.id.reports_paid_in_relief_amount, arrears.getPaidInReliefAmount());
            setMoney(R.id.reports_late_fee, arrears.getLateFee());
        }
        BillOtherModel other = report.getOtherInfo();
        if (other != null) {
            setText(R.id.reports_repair_num, String.valueOf(other.getRepairNum()));
            setText(R.id.reports_complaint_num, String.valueOf(other.getComplaintNum()));
        }
    }

    /**
     * Every text write on this screen passes through here, and a null value is turned into an
     * empty string first.
     */
    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text == null ? "" : text);
    }

    private void setMoney(int viewId, float amount) {
        // Locale.CHINA fixes '.' as the decimal mark whatever the device locale. For example,
        // 1234.5f becomes "1234.50" and 0f becomes "0.00".
        setText(viewId, String.format(Locale.CHINA, "%.2f", amount));
    }
}

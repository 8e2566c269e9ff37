/*
 * Callback that hands a selected ContractModel to whoever registered it.
 */
package com.aldemex.ibp.business.service.listener;

import com.aldemex.ibp.main.model.ContractModel;

public interface OnContractClickListener {
    void OnContractClick(ContractModel contractModel);
}

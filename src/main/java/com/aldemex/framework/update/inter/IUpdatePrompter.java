/*
 * Callback that receives an update agent whenever a new version should be offered to the user.
 */
package com.aldemex.framework.update.inter;

import com.aldemex.framework.update.agent.IUpdateAgent;

/**
 * 有新版本时的提示方式
 */
public interface IUpdatePrompter {

    void prompt(IUpdateAgent agent);
}

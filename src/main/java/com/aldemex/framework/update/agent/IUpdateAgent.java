/*
 * Actions a prompter can take on one offered version: read its info, start the update, or ignore
 * it.
 */
package com.aldemex.framework.update.agent;

import com.aldemex.framework.update.UpdateInfo;

/**
 * 交给提示者的更新操作：查看新版本信息、更新或忽略该版本
 */
public interface IUpdateAgent {

    UpdateInfo getInfo();

    void update();

    void ignore();
}

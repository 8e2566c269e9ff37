package com.aldemex.ibp.login.presenter;

import com.aldemex.ibp.login.model.UserModel;

public interface IRecordPersonalInfoPresenter {
    /**
     * 返回用户实例
     * @return
     */
    UserModel getUserModel();

    /**
     * 检测用户名
     * @param username
     * @return
     */
    boolean checkUsername(String username);

    /**
     * 提交个人信息到服务器
     * @param username
     * @param photoPath
     * @param gender
     * @param birthday
     */
    void submitPersonalInfo(String username, String photoPath, int gender, String birthday);

    /**
     * 修改更新头像缓存
     * @param photoPath
     */
    void modifyPhoto(String photoPath);
}

/*
 * Manages the personal-info step after registration, working on the registered user's UserModel,
 * which the constructor loads once from UserHelper. modifyPhoto records a newly chosen local photo
 * and clears the remote URL. submitPersonalInfo later uploads that photo, stores the returned URL,
 * deletes the local file, and posts the name, gender, birthday and image id to the server. Both
 * methods persist the shared model through UserHelper.modifyUserInfo, and the view receives
 * progress, toast and completion calls.
 */
package com.aldemex.ibp.login.presenter.impl;

import com.socks.library.KLog;
import com.aldemex.general.util.common.FileUtils;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.login.presenter.IRecordPersonalInfoPresenter;
import com.aldemex.ibp.login.view.IRecordPersonalView;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ReqBody;
import com.aldemex.ibp.net.ResponseModel;
import com.aldemex.ibp.net.UploadFileReturnModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

public class RecordPersonalInfoPresenter implements IRecordPersonalInfoPresenter {

    private IRecordPersonalView recordPersonalView;
    /**
     * The same instance is edited by modifyPhoto, the submit thread and the request callback, and
     * getUserModel hands out this instance.
     */
    private UserModel userModel;

    public RecordPersonalInfoPresenter(IRecordPersonalView recordPersonalView) {
        this.recordPersonalView = recordPersonalView;
        userModel = UserHelper.getRegisterUserInfo();
    }

    public UserModel getUserModel() {
        return userModel;
    }

    /**
     * 检测用户名
     * @param username
     * @return
     */
    public boolean checkUsername(String username){
        // A null name is rejected here before it can reach Pattern.matches.
        if(username ==null){
            return false;
        }
        // Allows 1 to 20 characters, each a common CJK ideograph, an ASCII letter, a digit or an
        // underscore; for example "张三_01" passes, while an empty name or a name with a space
        // fails.
        return Pattern.matches("[\\u4e00-\\u9fa5_a-zA-Z0-9_]{1,20}", username);
    }

    /**
     * 提交个人信息到服务器
     * @param username
     * @param photoPath
     * @param gender
     * @param birthday
     */
    public void submitPersonalInfo(final String username, final String photoPath, final int gender, final String birthday){
        recordPersonalView.showLoginProgress();
        // The upload runs on this new thread before the request starts, so the request goes out
        // only after the upload has returned.
        new Thread(){
            @Override
            public void run() {
                //上传图片
                //上传图片指服务器，然后返回图片地址，然后把图片地址保存到文件中
                String imgId = null;
                try {
                    if(photoPath != null) {
                        UploadFileReturnModel uploadFileReturnModel = uploadPhotoToServer(photoPath);
                        // A null upload result stops the whole submission, and the personal info
                        // is not sent.
                        if (uploadFileReturnModel == null) {
                            recordPersonalView.showToast("上传图片失败");
                            recordPersonalView.hideLoginProgress();
                            return;
                        }
                        KLog.d("record_info", "上传图片:" + uploadFileReturnModel.getImgUrl());
                        userModel.setPhotoPath(uploadFileReturnModel.getImgUrl());
                        imgId = uploadFileReturnModel.getImgId();

                        //删除本地图片
                        FileUtils.deleteFileOrDirectory(new File(userModel.getLocalPhotoPath()));
                        userModel.setLocalPhotoPath("");
                        UserHelper.modifyUserInfo(userModel);
                    }
                }catch (FileNotFoundException e){
                    // A missing photo file does not stop the submission; the info is still sent
                    // with an empty image id.
                    imgId = "";
                }
                //提交个人信息到服务器
                //请求
                PersonalInfoReqBody reqBody = new PersonalInfoReqBody(userModel.getUserId(), username, imgId, birthday, gender);
                IbpHttpManager.RequestAsyncManager.requestPost(AppConstant.SERVER_URL.URL_SUBMIT_USER_INFO, reqBody, null, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        //服务器成功返回后，保存个人信息到内存和文件中
                        if (responseModel.isSuccess()) {
                            userModel.setUserName(username);
                            userModel.setBirthdayString(birthday);
                            userModel.setGender(gender);
                            UserHelper.modifyUserInfo(userModel);
                        }
                        recordPersonalView.hideLoginProgress();
                        recordPersonalView.submitPersonalComplete(responseModel.isSuccess());
                    }

                    @Override
                    public void onError(ResponseModel errorRequest) {
                        // A null error model falls back to a generic "unknown error" message.
                        if(errorRequest!=null){
                            recordPersonalView.showToast(errorRequest.getErrorMessage());
                        }else{
                            recordPersonalView.showToast("未知错误");
                        }
                        recordPersonalView.hideLoginProgress();
                        recordPersonalView.submitPersonalComplete(false);
                    }
                }, "json/edit_user_info.json");
            }
        }.start();
    }

    /**
     * 上传图片到服务器
     * @param photoPath
     * @return
     * @throws FileNotFoundException
     */
    private UploadFileReturnModel uploadPhotoToServer(String photoPath) throws FileNotFoundException{
        return IbpHttpManager.uploadFile(AppConstant.SERVER_URL.URL_UPLOAD_FILE, photoPath);
    }

    /**
     * 修改更新头像缓存
     * @param photoPath
     */
    public void modifyPhoto(String photoPath){
        // Clearing the remote URL marks the photo as not yet uploaded. The local path becomes the
        // file that submitPersonalInfo deletes after the upload.
        userModel.setPhotoPath("");
        userModel.setLocalPhotoPath(photoPath);
        UserHelper.modifyUserInfo(userModel);
    }

    /**
     * Request body for the info submission. Its getters expose the five fields, and photoPath
     * holds the uploaded image id, not a file path.
     */
    class PersonalInfoReqBody extends ReqBody{
        private String userId = null;
        private String userName;
        private String photoPath;
        private String birthday;
        private int gender;

        public PersonalInfoReqBody(String userId, String userName, String photoPath, String birthday,int gender){
            this.userId = userId;
            this.userName = userName;
            this.photoPath = photoPath;
            this.birthday = birthday;
            this.gender = gender;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getGender() {
            return gender;
        }
    }
}

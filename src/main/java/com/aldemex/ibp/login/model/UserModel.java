/*
 * Plain bean for one user's profile and account fields. Each private field has a getter and setter
 * with no validation and no logic, so any value passed to a setter is stored as given.
 */
package com.aldemex.ibp.login.model;

/**
 * 用户信息：type 1 注册用户，2 认证用户（租户）
 */
public class UserModel {

    /**
     * Stays 0 until set, which is neither of the two user types.
     */
    private int type;
    private String userId;
    private String account;
    /**
     * Stored as the string it was given, with nothing here transforming it.
     */
    private String password;
    private String phone;
    private String userName;
    /**
     * photoPath and localPhotoPath are separate fields, and setting one never touches the other.
     */
    private String photoPath;
    private String localPhotoPath;
    /**
     * A string, not a date, so any parsing is up to the caller.
     */
    private String birthdayString;
    /**
     * gender and status are raw ints, both 0 until set, and no range is enforced here.
     */
    private int gender;
    private int status;
    private String company;
    private String department;
    private String userTrueName;
    private String email;
    /**
     * companyId is independent of company. The two can disagree, since neither setter updates the
     * other.
     */
    private String companyId;
    private String memberCode;
    /**
     * integrationSum and level are strings too: arithmetic needs parsing first, and both are null
     * when unset.
     */
    private String integrationSum;
    private String level;
    /**
     * Both flags default to false and change only through their setters.
     */
    private boolean sendToMHLM;
    private boolean sendToVSH;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getLocalPhotoPath() {
        return localPhotoPath;
    }

    public void setLocalPhotoPath(String localPhotoPath) {
        this.localPhotoPath = localPhotoPath;
    }

    public String getBirthdayString() {
        return birthdayString;
    }

    public void setBirthdayString(String birthdayString) {
        this.birthdayString = birthdayString;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getUserTrueName() {
        return userTrueName;
    }

    public void setUserTrueName(String userTrueName) {
        this.userTrueName = userTrueName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getIntegrationSum() {
        return integrationSum;
    }

    public void setIntegrationSum(String integrationSum) {
        this.integrationSum = integrationSum;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The boolean getters use the is prefix, so JavaBeans-style mappers see the properties as
     * sendToMHLM and sendToVSH.
     */
    public boolean isSendToMHLM() {
        return sendToMHLM;
    }

    public void setSendToMHLM(boolean sendToMHLM) {
        this.sendToMHLM = sendToMHLM;
    }

    public boolean isSendToVSH() {
        return sendToVSH;
    }

    public void setSendToVSH(boolean sendToVSH) {
        this.sendToVSH = sendToVSH;
    }
}

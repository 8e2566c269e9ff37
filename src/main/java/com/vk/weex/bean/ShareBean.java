/*
 * Gson target for a WeChat share request: shareType selects the kind of share and shareData
 * carries its fields. Gson matches JSON keys to these field names as written, so a missing key
 * leaves the default: 0 for shareType, null for shareData and for every string.
 */
package com.vk.weex.bean;

/**
 * 微信分享参数（WXShareModule 用 Gson 解析 JS 传入的 JSON）
 * shareType：0 会话，1 朋友圈，2 小程序
 */
public class ShareBean {

    /**
     * Stored as sent; nothing here rejects values outside the listed kinds.
     */
    private int shareType;
    /**
     * Null when the JSON has no shareData object, so callers need to check it before reading its
     * fields.
     */
    private ShareDataBean shareData;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public ShareDataBean getShareData() {
        return shareData;
    }

    public void setShareData(ShareDataBean shareData) {
        this.shareData = shareData;
    }

    /**
     * One flat object holds the fields of every share kind; Gson fills only the keys present, and
     * the fields a given kind doesn't use stay null.
     */
    public static class ShareDataBean {
        /**
         * 网页/小程序分享的标题、描述、链接、缩略图地址
         */
        private String title;
        private String description;
        private String webpageUrl;
        private String base64Image;
        /**
         * 小程序原始 id 与页面路径
         */
        private String userName;
        private String path;
        /**
         * 二维码分享图的三行文字、背景图和二维码图片地址
         */
        private String title1;
        private String title2;
        private String title3;
        private String bgImage;
        /**
         * Matched only by the key QRcode with this exact casing.
         */
        private String QRcode;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public String getBase64Image() {
            return base64Image;
        }

        public void setBase64Image(String base64Image) {
            this.base64Image = base64Image;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTitle1() {
            return title1;
        }

        public void setTitle1(String title1) {
            this.title1 = title1;
        }

        public String getTitle2() {
            return title2;
        }

        public void setTitle2(String title2) {
            this.title2 = title2;
        }

        public String getTitle3() {
            return title3;
        }

        public void setTitle3(String title3) {
            this.title3 = title3;
        }

        public String getBgImage() {
            return bgImage;
        }

        public void setBgImage(String bgImage) {
            this.bgImage = bgImage;
        }

        public String getQRcode() {
            return QRcode;
        }

        public void setQRcode(String QRcode) {
            this.QRcode = QRcode;
        }
    }
}

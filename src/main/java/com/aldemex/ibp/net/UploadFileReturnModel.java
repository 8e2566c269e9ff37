/*
 * Mutable holder for an upload result: the image URL and image id, both null until set, with no
 * checks or derived values.
 */
package com.aldemex.ibp.net;

/**
 * 文件上传返回：图片地址和图片id
 */
public class UploadFileReturnModel {

    private String imgUrl;
    private String imgId;

    public UploadFileReturnModel() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }
}

package com.milavan.android.dynamic.component.getphoto;

/**
 *   获取图片回调
 */
public interface GetPhotoCallback {

    /**
     * 获取图片文件路径完成
     * @param filePath 文件路径
     */
    void onGetPhoto(String filePath);

}

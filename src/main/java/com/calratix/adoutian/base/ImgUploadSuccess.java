/*
 * Callback that receives the image URL after an upload succeeds.
 */
package com.calratix.adoutian.base;

public interface ImgUploadSuccess {
    void success(String imgUrl);
}

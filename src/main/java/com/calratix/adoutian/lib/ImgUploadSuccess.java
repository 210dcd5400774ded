/*
 * Called with an uploaded image's URL, or null if uploading failed.
 */
package com.calratix.adoutian.lib;

public interface ImgUploadSuccess {

    public void success(String key);
}

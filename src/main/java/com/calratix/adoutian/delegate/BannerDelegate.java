/*
 * Callback that receives the BannerData of a clicked banner.
 */
package com.calratix.adoutian.delegate;

import com.calratix.adoutian.model.BannerData;

public interface BannerDelegate {
    void bannerClick(BannerData bannerData);
}

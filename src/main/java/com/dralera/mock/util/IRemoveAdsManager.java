/*
 * Declares getters and setters for the remove-ads and hide flags.
 */
package com.dralera.mock.util;

public interface IRemoveAdsManager {

    void setRemoveAds(boolean removeAds);
    boolean hasRemoveAds();

    boolean isHideTopRemoveAds();
    void setHideRemoveAds(boolean hideRemoveAds);
}

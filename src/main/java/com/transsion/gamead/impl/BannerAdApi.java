/*
 * Shows a banner while reporting to a banner listener, and destroys it.
 */
package com.transsion.gamead.impl;

import com.transsion.gamead.GameAdBannerListener;

public interface BannerAdApi {
    void show(GameAdBannerListener listener);

    void destroy();
}

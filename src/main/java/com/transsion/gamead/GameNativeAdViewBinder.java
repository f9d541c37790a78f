/*
 * Public view ids that a native provider can read when binding an ad. The nested Builder keeps its
 * own private set of ids, including ones the binder lacks, such as close and clickable view ids.
 */
package com.transsion.gamead;

import android.view.View;

import java.util.List;

public class GameNativeAdViewBinder {
    public int advertiserViewId;
    public int titleViewId;
    public int mediaViewId;
    public int bodyViewId;
    public int starRatingViewId;
    public int iconViewId;
    public int storeViewId;
    public int priceViewId;
    public int callToActionViewId;
    /**
     * Stored as an int, apart from the adChoicesView reference.
     */
    public int adChoicesPlacement;
    public View adChoicesView;

    public static final class Builder {
        private int advertiserViewId;
        private int titleViewId;
        private int mediaViewId;
        private int bodyViewId;
        private int starRatingViewId;
        private int iconViewId;
        private int storeViewId;
        private int priceViewId;
        private int callToActionViewId;
        private int adChoicesViewId;
        private View adView;
        private int impressionViewId;
        private int headlineViewId;
        private int clickViewId;
        private int closeViewId;
        private List<Integer> clickableViewIds;
    }
}

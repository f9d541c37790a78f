// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.core.api;

import android.view.View;
import android.view.ViewGroup;

/**
 * The assets of a self-rendered native ad. Views and URLs may be null.
 */
public interface IATThirdPartyMaterial {
    String getTitle();

    String getDescriptionText();

    View getAdIconView();

    String getIconImageUrl();

    String getCallToActionText();

    View getAdMediaView(ViewGroup parent);

    String getAdChoiceIconUrl();

    String getAdFrom();

    View getAdLogoView();

    String getVideoUrl();

    String getMainImageUrl();
}

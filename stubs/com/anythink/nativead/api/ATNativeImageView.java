// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image view for the main image. The stand-in downloads nothing, so it stays empty.
 */
public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
    }
}

/*
 * Stand-in for MoPub's banner view (the MoPub SDK), an ad service that is not rebuilt here: a plain
 * view that layouts can hold, which loads no ad and calls no network.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}

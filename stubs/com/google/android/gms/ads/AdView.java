// Stand-in for AdMob's banner view (com.google.android.gms.ads.AdView); AdMob cannot be used here.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}

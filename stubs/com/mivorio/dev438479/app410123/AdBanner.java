/*
 * Ignores the placement and fills the container with a grey "Ad" text banner, replacing its views.
 */
package com.mivorio.dev438479.app410123;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev438479.app410123.ads.AdPlacements;

/**
 * Stand-in for the ad network's banner (stubs/): the network is not rebuilt here. It puts a plain
 * placeholder banner into the container it is given, replacing any banner already there.
 */
public final class AdBanner {
    private AdBanner() {
    }

    public static void loadBanner(Activity activity, LinearLayout container, AdPlacements placement) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.DKGRAY);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight(Math.round(50 * activity.getResources().getDisplayMetrics().density));
        container.removeAllViews();
        container.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The ad service's answer to a request, and the plain view of an ad.
 */
class AdService {

    static final int NO_FILL = 1001;

    interface Answer {
        void loaded();

        void refused(AdError error);
    }

    static void request(final String placementId, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    answer.refused(new AdError(NO_FILL, "No placement id"));
                } else {
                    answer.loaded();
                }
            }
        });
    }

    /**
     * Gives an ad's view its plain look: dark text on a light panel of the ad's height.
     */
    static void style(TextView view, int heightDp) {
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xF6));
        view.setTextColor(Color.BLACK);
        view.setHeight(Math.round(heightDp * view.getResources().getDisplayMetrics().density));
    }

    static TextView view(Context context, String text, int heightDp) {
        TextView view = new TextView(context);
        style(view, heightDp);
        view.setText(text);
        return view;
    }
}

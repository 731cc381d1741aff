// Stand-in for the wearable support library's PlayStoreAvailability: the phone is this device
// here, and it has the Play Store when a market://details link resolves to an activity.
package com.google.android.wearable.playstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlayStoreAvailability {
    public static final int PLAY_STORE_ON_PHONE_AVAILABLE = 0;
    public static final int PLAY_STORE_ON_PHONE_UNAVAILABLE = 1;
    public static final int PLAY_STORE_ON_PHONE_ERROR_UNKNOWN = 2;

    private PlayStoreAvailability() {
    }

    public static int getPlayStoreAvailabilityOnPhone(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            return market.resolveActivity(context.getPackageManager()) != null
                    ? PLAY_STORE_ON_PHONE_AVAILABLE : PLAY_STORE_ON_PHONE_UNAVAILABLE;
        } catch (RuntimeException e) {
            return PLAY_STORE_ON_PHONE_ERROR_UNKNOWN;
        }
    }
}

/*
 * Device configuration the radio features read from resources.
 */
package com.cysara.phone;

import android.content.Context;

public final class QtiRadioUtils {
    private QtiRadioUtils() {
    }

    public static boolean shouldShowTurboDsdaIcon(Context context) {
        return context.getResources().getBoolean(R.bool.show_turbo_dsda_icon);
    }
}

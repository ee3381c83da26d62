package com.quasavex.device;

import android.os.Build;

import java.util.Locale;

/**
 * Identifies devices whose cameras need special handling, from the android.os.Build values.
 * Samsung phones are recognised by their model number ("SM-G930F"); carrier versions put a prefix
 * in front of it ("SAMSUNG-SM-G930A"), so the model is searched rather than compared.
 */
public final class DeviceInfo {

    /** Model numbers of the Galaxy S6, S6 edge, S6 edge+, S7, S7 edge, S8, S8+, S9 and S9+. */
    private static final String[] GALAXY_S6_TO_S9_MODELS = {
            "SM-G920", "SM-G925", "SM-G928",
            "SM-G930", "SM-G935",
            "SM-G950", "SM-G955",
            "SM-G960", "SM-G965"
    };

    /** Model numbers of the Galaxy S7 and S7 edge. */
    private static final String[] GALAXY_S7_MODELS = {"SM-G930", "SM-G935"};

    /**
     * Only static checks are offered, so the class is never instantiated.
     */
    private DeviceInfo() {}

    /**
     * @return true on a Samsung Galaxy S6, S7, S8 or S9 (including the edge and plus models),
     * whose camera takes Samsung's own parameters (phase detection autofocus, spot metering)
     */
    public static boolean isGalaxyS6_S7_S8_S9() {
        return isSamsungModel(GALAXY_S6_TO_S9_MODELS);
    }

    /**
     * @return true on a Samsung Galaxy S7 or S7 edge
     */
    public static boolean isGalaxyS7() {
        return isSamsungModel(GALAXY_S7_MODELS);
    }

    /**
     * Whether the legacy camera's preview callback has to be set as soon as the camera opens, and
     * kept until it is released, rather than set and cleared with each start and stop of the
     * preview. This is the case on the Galaxy S6 to S9.
     */
    public static boolean setCallbackInOpen() {
        // This shares the S6 to S9 list with needsAbortCaptures, so editing that list changes
        // both.
        return isGalaxyS6_S7_S8_S9();
    }

    /**
     * Whether captures still in flight have to be aborted before a camera2 preview is stopped,
     * so that closing the session doesn't wait for them. This is the case on the Galaxy S6 to S9.
     */
    public static boolean needsAbortCaptures() {
        return isGalaxyS6_S7_S8_S9();
    }

    private static boolean isSamsungModel(String[] modelNumbers) {
        // MANUFACTURER is compared ignoring case, so "samsung" and "Samsung" both match; a null
        // MODEL counts as no match rather than throwing.
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER) || Build.MODEL == null) {
            return false;
        }
        // Root locale keeps the upper-casing the same whatever the device language is.
        String model = Build.MODEL.toUpperCase(Locale.ROOT);
        for (String modelNumber : modelNumbers) {
            // A substring match also accepts any longer number that starts with a listed one, for
            // example "SM-G9300" matches "SM-G930".
            if (model.contains(modelNumber)) {
                return true;
            }
        }
        return false;
    }
}

package com.tencent.ysdk.framework.common;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * The game's screen orientation, from the screenOrientation its activity declares. getValue()
 * uses android.content.res.Configuration's orientation numbers (1 portrait, 2 landscape, 0 when
 * the screen follows the sensor).
 */
public enum ScreenOrientation {
    SENSOR(Configuration.ORIENTATION_UNDEFINED),
    PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
    LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE);

    private final int value;

    ScreenOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Fixed portrait or landscape variants (sensor/reverse/user ones included) map to PORTRAIT or
     * LANDSCAPE; everything else, and a null info, to SENSOR.
     */
    public static ScreenOrientation fromActivityInfo(ActivityInfo info) {
        if (info == null) {
            return SENSOR;
        }
        switch (info.screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return PORTRAIT;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return LANDSCAPE;
            default:
                return SENSOR;
        }
    }
}

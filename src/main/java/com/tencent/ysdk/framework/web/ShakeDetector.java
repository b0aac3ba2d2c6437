/*
 * Detects shakes from the accelerometer, calls a ShakeListener for each one and vibrates for 500
 * ms. The constructor registers the detector at game-rate sampling, so readings arrive as soon as
 * it is built. setListener should be called before the first shake can occur, and unregister stops
 * the readings. Each accepted reading is compared with the previous accepted one, which is held in
 * the last* fields.
 */
package com.tencent.ysdk.framework.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeDetector implements SensorEventListener {
    /**
     * The threshold for the scaled rate of change computed in onSensorChanged.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int shakeThreshold = 5000;
    /**
     * Readings that come less than 50 ms after the last accepted one are dropped.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int minInterval = 50;

    private Context context;
    private ShakeListener listener;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Vibrator vibrator;

    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public ShakeDetector(Context context) {
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        register();
    }

    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // With no sensor service or no accelerometer, nothing is registered and no shake is ever
        // reported.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onSensorChanged(SensorEvent event) {
        long nowTime = System.currentTimeMillis();
        long interval = nowTime - lastTime;
        if (interval < minInterval) {
            return;
        }

        // The timestamp and the last* values are updated only for readings that pass the interval
        // check.
        lastTime = nowTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float xSpeed = (x - lastX);
        float ySpeed = (y - lastY);
        float zSpeed = (z - lastZ);

        lastX = x;
        lastY = y;
        lastZ = z;

        // Magnitude of the change per millisecond, scaled by 10000; e.g. changes of 30 on x and 40
        // on y over 100 ms give 50 / 100 * 10000 = 5000, which is enough to trigger.
        double speed = Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed) / interval * 10000;
        if (speed >= shakeThreshold) {
            listener.onShake();
            try {
                // Vibration errors are swallowed; the listener has already been called by this
                // point.
                vibrator.vibrate(500);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShake();
    }
}

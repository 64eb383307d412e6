package com.calldorado.sdk.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Process-wide holder for one light reading. startListening registers for events and the listener
 * unregisters itself on the first event, so each start yields a single reading.
 */
final class LightSensorReader {
    private static SensorManager sensorManager;
    private static Sensor lightSensor;
    private static float lux; // initialized in static block to SdkConfig.getMidSentinel()
    private static long lastReadingTime; // initialized to 0.
    private static boolean listening;
    private static int accuracyStatus; // initialized in static block to ResultCodes.Status.NOT_PERFORMED
    private static LuxListener pendingListener; // initialized to null, cleared after it received one reading.

    static {
        lux = (float) SdkConfig.getMidSentinel();
        lastReadingTime = 0;
        listening = false;
        accuracyStatus = ResultCodes.Status.NOT_PERFORMED.getCode();
        pendingListener = null;
    }

    static void startListening(Context context) {
        try {
            if (!listening) {
                // Set before registering so repeated calls while a reading is pending do not
                // register the listener again.
                listening = true;

                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }
                if (sensorManager != null) {
                    if (lightSensor == null) {
                        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                    }
                    // Events are delivered through SdkHandler's handler, so onSensorChanged runs
                    // there rather than on the caller's thread.
                    sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL, SdkHandler.getHandler());
                }
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR.highCode, "LReading", "Exception during l reading start", e);
        }
    }

    /**
     * Returns the current light reading if it is at most 5 seconds old. Older or missing readings
     * return SdkConfig.getMidSentinel(). Readings outside 0 to 150000 lux are stored as
     * SdkConfig.getLowSentinel().
     *
     * @return Light Sensor reading
     */
    static synchronized float getLux() {
        if (isReadingFresh()) {
            return lux;
        }
        return (float) SdkConfig.getMidSentinel();
    }

    /**
     * Checks if current light sensor reading is fresh, that is if it is less than 5 seconds old.
     *
     * @return true if current reading is less than 5 seconds old, false otherwise.
     */
    private static boolean isReadingFresh() {
        long now = SystemClock.elapsedRealtime();
        // Readings stay fresh for 5000 ms on elapsedRealtime, which is unaffected by wall-clock
        // changes. For example, a reading taken at 100000 ms is fresh up to 104999 ms.
        return now < lastReadingTime + 5000;
    }

    /**
     * Only one listener is kept. A later call replaces one that has not yet been notified.
     */
    static void setPendingListener(LuxListener listener) {
        pendingListener = listener;
    }

    /**
     * Describes how reliable the current light reading is.
     *
     * @return A ResultCodes.Status code describing the accuracy of the current light reading. Default value is
     * ResultCodes.Status.NOT_PERFORMED for readings that are at least 5 seconds old or not yet present.
     */
    static synchronized int getAccuracyStatus() {
        if (isReadingFresh()) {
            return accuracyStatus;
        }
        return ResultCodes.Status.NOT_PERFORMED.getCode();
    }

    /**
     * Takes a single reading, then unregisters itself.
     */
    private final static SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (listening) {
                    if (sensorManager != null) {
                        if (lightSensor != null) {
                            // Unregisters from the light sensor when it is known. Otherwise it
                            // unregisters this listener from every sensor.
                            sensorManager.unregisterListener(sensorListener, lightSensor);
                        } else {
                            sensorManager.unregisterListener(this);
                        }
                    }
                    listening = false;
                }
                synchronized (LightSensorReader.class) {
                    // For TYPE_LIGHT, values[0] is the ambient light level in lux.
                    lux = event.values[0];
                    switch (event.accuracy) {
                        case SensorManager.SENSOR_STATUS_NO_CONTACT:
                            accuracyStatus = ResultCodes.Status.SENSOR_STATUS_NO_CONTACT.getCode();
                            break;
                        case SensorManager.SENSOR_STATUS_UNRELIABLE:
                            accuracyStatus = ResultCodes.Status.SENSOR_STATUS_UNRELIABLE.getCode();
                            break;
                        case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                            accuracyStatus = ResultCodes.Status.SENSOR_STATUS_LOW.getCode();
                            break;
                        case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                            accuracyStatus = ResultCodes.Status.SENSOR_STATUS_MEDIUM.getCode();
                            break;
                        case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                            accuracyStatus = ResultCodes.Status.SENSOR_STATUS_HIGH.getCode();
                            break;
                        default:
                            accuracyStatus = ResultCodes.Status.UNKNOWN.getCode();
                            break;
                    }
                    // Out-of-range values are replaced with the low sentinel before they are
                    // timestamped or passed on.
                    if (lux < 0 || lux > 150000) {
                        lux = (float) SdkConfig.getLowSentinel();
                    }
                    // Uses the same clock as isReadingFresh, so the 5 s window starts from this event.
                    lastReadingTime = SystemClock.elapsedRealtime();
                }
                if (pendingListener != null) {
                    // The listener gets the clamped value. It is cleared afterwards, so it fires
                    // once per setPendingListener.
                    pendingListener.onLuxAvailable(lux, accuracyStatus);
                    pendingListener = null;
                }
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR.highCode, "LReading", "Exception during l reading", e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Do nothing
        }
    };

    interface LuxListener {
        void onLuxAvailable(float lux, int accuracyStatus);
    }
}

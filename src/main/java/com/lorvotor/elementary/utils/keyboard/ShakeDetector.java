/*
 * Turns accelerometer readings into shake callbacks: each event updates a low-pass gravity
 * estimate and subtracts it to get linear acceleration, and when the largest axis value passes 3
 * the event counts toward a shake. Two counted events within 500 ms of the first fire onShake and
 * reset the count.
 */
package com.lorvotor.elementary.utils.keyboard;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {

    private ShakeListener listener;
    private float[] gravity = new float[]{0f, 0f, 0f};
    private boolean gravityInitialised = false;
    private float[] linearAcceleration = new float[]{0f, 0f, 0f};
    long lastShakeTime = 0;
    int shakeCount = 0;

    public ShakeDetector(ShakeListener listener){
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        updateAcceleration(event);
        // Only positive components count, since the maximum is taken without absolute values.
        if (maxAcceleration() > 3) {
            long curTime = System.currentTimeMillis();

            if (lastShakeTime == 0) {
                lastShakeTime = curTime;
            }

            long interval = curTime - lastShakeTime;
            // reset if above threshold
            if(interval > 500){
                reset();
            }
            else {
                shakeCount++;
                if (shakeCount > 1) {
                    listener.onShake();
                    reset();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void updateAcceleration(SensorEvent event) {
        // A low-pass filter in which gravity keeps 80% of its previous value. Gravity is seeded
        // from the first reading, so that reading gives zero linear acceleration.
        final float alpha = 0.8f;
        if (!gravityInitialised) {
            gravity[0] = event.values[0];
            gravity[1] = event.values[1];
            gravity[2] = event.values[2];
            gravityInitialised = true;
        }
        // Example: gravity 9.8 and a reading of 14.8 give gravity 10.8 and linear acceleration
        // 4.0.
        gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

        linearAcceleration[0] = event.values[0] - gravity[0];
        linearAcceleration[1] = event.values[1] - gravity[1];
        linearAcceleration[2] = event.values[2] - gravity[2];
    }

    private float maxAcceleration() {
        float max = linearAcceleration[0];
        if (linearAcceleration[1] > max) {
            max = linearAcceleration[1];
        }
        if (linearAcceleration[2] > max) {
            max = linearAcceleration[2];
        }

        return max;
    }

    /**
     * Zeroing lastShakeTime lets the next counted event restart the 500 ms window.
     */
    private void reset() {
        lastShakeTime = 0;
        shakeCount = 0;
    }

    public interface ShakeListener {
        void onShake();
    }

}

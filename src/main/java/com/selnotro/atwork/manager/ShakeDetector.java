/*
 * Detects shakes from accelerometer events. Each event is marked as above or below a force
 * threshold and added to a time-ordered window of linked samples. When the window covers at least
 * 500 ms and three quarters of its samples are above the threshold, the window is cleared and the
 * listener is called. Samples are reused through a free list instead of being allocated for each
 * event. start registers for the sensor and stop unregisters, and events arrive only between the
 * two calls.
 */
package com.selnotro.atwork.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    // samples older than this are dropped from the window
    private static final int SHAKE_WINDOW_TIME_INTERVAL = 600; // ms

    // min number of samples kept in the window when trimming old ones
    private static final int SHAKE_WINDOW_MIN_SAMPLE_SIZE = 4;

    private final OnShakeListener listener;
    private final SampleWindow window = new SampleWindow();

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Compared against the squared magnitude, so a sample is active when x² + y² + z² > 169. For
     * example, (8, 8, 8) gives 192 and is active, while a device at rest reads about 9.8² ≈ 96 and
     * is not.
     */
    private int threshold = 13;

    public ShakeDetector(OnShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the window on every call. If a sensor is already registered it returns true without
     * registering again, and it returns false when the device has no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        window.clear();

        if (sensor != null) {
            return true;
        }

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }

        return (sensor != null);
    }

    /**
     * Does nothing if start never registered a sensor; a later start registers again.
     */
    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    @Override public void onSensorChanged(SensorEvent event) {
        boolean isAbove = isAboveThreshold(event);
        // SensorEvent timestamps are in nanoseconds, which is why the window's millisecond limits
        // are multiplied by 1,000,000.
        long now = event.timestamp;

        window.add(now, isAbove);
        if (window.isShake()) {
            // Clearing before the callback means that the next shake needs another 500 ms of fresh
            // samples.
            window.clear();

            listener.onShake();
        }
    }

    private boolean isAboveThreshold(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float force = x * x + y * y + z * z;

        if ((double) force > threshold * threshold) {
            return true;
        }

        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing.
    }

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * A node in the window's singly linked list, which is also linked into the pool's free list
     * once recycled.
     */
    static class Sample {
        long timestamp;
        boolean active;
        Sample next;
    }

    /**
     * A stack of recycled samples, chained through next; obtain allocates only when the stack is
     * empty.
     */
    static class SamplePool {
        private Sample freeList;

        Sample obtain() {
            Sample rtn = freeList;
            if (rtn == null) {
                rtn = new Sample();
            } else {
                freeList = rtn.next;
            }
            return rtn;
        }

        void recycle(Sample sample) {
            sample.next = freeList;
            freeList = sample;
        }
    }

    static class SampleWindow {
        private final SamplePool pool = new SamplePool();
        /**
         * count and activeCount always match the samples linked from first to last.
         */
        private int count;
        private Sample first;
        private Sample last;
        private int activeCount;

        void add(long timestamp, boolean active) {
            // The cutoff is 600 ms before the new sample, for example 2,000,000,000 − 600,000,000
            // = 1,400,000,000 ns.
            trimOlderThan(timestamp - (SHAKE_WINDOW_TIME_INTERVAL * 1000000L));

            Sample sample = pool.obtain();
            sample.timestamp = timestamp;
            sample.active = active;
            sample.next = null;

            if (last != null) {
                last.next = sample;
            }
            last = sample;

            if (first == null) {
                first = sample;
            }

            count++;

            if (active) {
                activeCount++;
            }
        }

        void clear() {
            while (first != null) {
                Sample current = first;
                first = current.next;
                pool.recycle(current);
            }
            last = null;
            count = 0;
            activeCount = 0;
        }

        void trimOlderThan(long minTimestamp) {
            // Trimming stops once fewer than 4 samples remain, so up to 3 stale samples can stay.
            // For example, with 4 stale samples, one is removed, count becomes 3, and the loop
            // ends.
            while (count >= SHAKE_WINDOW_MIN_SAMPLE_SIZE && first != null && (minTimestamp - first.timestamp > 0L)) {
                Sample current = first;
                if (current.active) {
                    activeCount--;
                }

                count--;

                first = first.next;
                if (first == null) {
                    last = null;
                }

                pool.recycle(current);
            }
        }

        // a shake needs at least 500 ms of samples with three quarters of them above the threshold
        boolean isShake() {
            // The 500,000,000 ns span is 500 ms, and the active bound is floor(count/2) +
            // floor(count/4). With 8 samples, 6 must be active; with 7 samples, 3 + 1 = 4 are
            // enough.
            if (last != null && first != null && (last.timestamp - first.timestamp >= 500000000L)
                    && activeCount >= ((count >> 1) + (count >> 2))) {
                return true;
            }
            return false;
        }
    }
}

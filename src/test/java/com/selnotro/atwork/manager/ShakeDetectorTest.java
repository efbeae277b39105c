/*
 * Drives ShakeDetector with synthetic accelerometer events through Robolectric's SensorManager
 * shadow. An accelerometer is added, the detector is started on the manager, and events with
 * chosen force and timestamps are delivered. A gravity-level reading held for 600 ms must count no
 * shake, while a strong reading held for 550 ms must count exactly one.
 */
package com.selnotro.atwork.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Shaking the phone for over half a second is reported once; holding it still is not.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    /**
     * Puts the whole force on the x axis and converts milliseconds to the nanosecond timestamps
     * that sensor events carry.
     */
    private static void send(SensorManager manager, Sensor sensor, float force, long millis) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setValues(new float[]{force, 0, 0})
                .setTimestamp(millis * 1_000_000L)
                .build();
        shadowOf(manager).sendSensorEventToListeners(event);
    }

    @Test
    public void aShakeIsReportedAndStillnessIsNot() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(sensor);
        int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector(() -> shakes[0]++);
        // start must report success once the accelerometer has been added to the shadow manager
        // above.
        assertTrue(detector.start(manager));

        // 13 readings at 9.8, about gravity, from 0 to 600 ms: the phone is still, so the count
        // stays 0.
        for (long t = 0; t <= 600; t += 50) {
            send(manager, sensor, 9.8f, t);
        }
        assertEquals(0, shakes[0]);

        // 12 readings at 20, from 1000 to 1550 ms, must count as one shake in total, not one per
        // event.
        for (long t = 1000; t <= 1550; t += 50) {
            send(manager, sensor, 20f, t);
        }
        assertEquals(1, shakes[0]);
        detector.stop();
    }
}

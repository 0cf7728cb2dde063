/*
 * Checks that the runner creates StrongDNSApplication, that it reports version 1.0, and that its
 * static autoRotate flag follows the accelerometer-rotation system setting on each onCreate.
 */
package com.renrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StrongDNSApplicationTest {

    @Test
    public void startReadsAutoRotateAndTheVersion() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StrongDNSApplication);
        assertEquals("1.0", StrongDNSApplication.getAppVersion());
        assertFalse(StrongDNSApplication.autoRotate);

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // onCreate is called again by hand because the flag only picks up the changed setting
        // there.
        app.onCreate();

        assertTrue(StrongDNSApplication.autoRotate);
    }
}

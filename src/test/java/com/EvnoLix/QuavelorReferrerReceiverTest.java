/*
 * Sends an INSTALL_REFERRER broadcast from the application context, limited to the test app's own
 * package, and checks that a receiver declared in the manifest stores the referrer text unchanged.
 * The text is expected in the package-named shared preferences under the key INSTALL_REFERRER.
 */
package com.EvnoLix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuavelorReferrerReceiverTest {
    @Test
    public void storeBroadcastReachesManifestReceiverAndIsStoredUnderPackagePreferences() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("com.renteria.bundle")
                .putExtra("referrer", "utm_source=store&utm_campaign=winter"));
        // Delivery is queued on the main looper, so without idling the preference would still be
        // unset when read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=store&utm_campaign=winter",
                app.getSharedPreferences("com.renteria.bundle", Context.MODE_PRIVATE).getString("INSTALL_REFERRER", null));
    }
}

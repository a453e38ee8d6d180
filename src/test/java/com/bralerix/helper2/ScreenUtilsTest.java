package com.bralerix.helper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

/**
 * The device facts the consent, sampling and language jobs read: the install's id, the network
 * and the region.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceFactsFollowTheSystem() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String id = ScreenUtils.getDeviceId(app);
        assertEquals(32, id.length());
        assertEquals(id, UrlUtils.getClientId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", ScreenUtils.getDeviceId(app));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, ScreenUtils.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, ScreenUtils.getNetworkType(app));
        assertFalse(ScreenUtils.isConnected(app));

        // Without a SIM the region is the locale's.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            assertTrue(ScreenUtils.isInChina(app));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("en_US", UrlUtils.formatLocale(" en-us"));
        assertEquals("hi", UrlUtils.formatLocale("HI"));
    }
}

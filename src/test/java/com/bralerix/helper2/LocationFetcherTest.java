/*
 * Exercises the keyboard menu's location item end to end under Robolectric. Permission, Play
 * services, a fused last location and a reverse-geocoded address must all be present before
 * anything is typed. The AddressBook shadow replaces Geocoder so the test sets the address list
 * directly, and the fused API's mock location is set or cleared the same way. setUp switches to
 * the full menu, clears both and enables the keyboard. tapLocation opens the menu board, clicks
 * the item and idles, and the typed text is read back through the keyboard host.
 */
package com.bralerix.helper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.google.android.gms.location.LocationServices;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * "Send my location" from the keyboard's menu: the phone's last fix, typed as its address and a
 * map link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationFetcherTest.AddressBook.class)
public class LocationFetcherTest {
    /** The phone's geocoding service: the addresses it knows for any place, none at first. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Static, so whichever Geocoder shadow instance the code creates reads what the test set.
         * The empty list makes every lookup find nothing.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available, so the lookup is attempted.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns at most maxResults of the set addresses. With none set, subList(0, 0) gives
            // an empty list.
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FeatureFlags.SIMPLE_MENU = true;
    }

    @Before
    public void setUp() {
        // The full menu, which holds the location item (the simple one does not).
        FeatureFlags.SIMPLE_MENU = false;
        AppContext.init(app);
        AddressBook.addresses = Collections.emptyList();
        KeyboardHost.enableKeyboard(app);
        // A null location clears whatever an earlier test set.
        LocationServices.FusedLocationApi.setMockLocation(null, null);
    }

    /**
     * Installs a package entry under the Play services name, so the keyboard finds it installed.
     */
    private void playServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the keyboard's menu and taps its location item. */
    private View tapLocation(KeyboardHost host) throws Exception {
        View item = locationItem(host);
        item.performClick();
        KeyboardHost.idle();
        return item;
    }

    private View locationItem(KeyboardHost host) {
        // As the menu button does once its press animation ends.
        BoardManager.showBoard(PanelType.BOARD_MENU);
        KeyboardHost.idle();
        View item = host.find(app.getString(R.string.location_title));
        // The string is found on a label. Walking up to the first clickable ancestor gives the
        // view that handles the tap; the result is null if there is none.
        while (item != null && !item.isClickable()) {
            item = (View) item.getParent();
        }
        return item;
    }

    private static void fix(double latitude, double longitude) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationServices.FusedLocationApi.setMockLocation(null, fix);
    }

    private static void address(String line) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        AddressBook.addresses = Collections.singletonList(address);
    }

    @Test
    public void menuTypesTheAddressOfTheLastFix() throws Exception {
        playServices();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The stored last location that the item reads, and below it the address the shadow
        // geocoder returns for it.
        fix(48.8584, 2.2945);
        address("Champ de Mars, Paris");
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        tapLocation(host);
        assertEquals(app.getString(R.string.location_fetching), ShadowToast.getTextOfLatestToast());
        assertTrue(KeyboardHost.await(() -> host.text().length() > 0));
        // The typed text is the address line, a newline, a map link carrying latitude, longitude
        // and zoom 15, and a trailing newline.
        assertEquals("Champ de Mars, Paris\nhttps://www.google.com/maps/@48.8584,2.2945,15z\n", host.text());
    }

    @Test
    public void withoutPermissionPlayServicesFixOrAddressNothingIsTyped() throws Exception {
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        // Drains the activities the keyboard's start opened, so the next started activity read is
        // the permission request.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the activities the keyboard's start opened
        }
        // No permission: it is asked for, nothing is fetched.
        tapLocation(host);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                asked.getStringArrayExtra(PermissionRequestActivity.EXTRA_PERMISSIONS)[0]);
        // No fetching toast shows that nothing was started while the permission was missing.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.location_fetching)));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String failed = app.getString(R.string.location_fail);
        // No Play services; then no fix; then no address for the fix. Each try ends before the next.
        tapLocation(host);
        assertTrue(KeyboardHost.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        playServices();
        // The first pass has Play services but no location, so it fails; then a location at (1, 2)
        // is set. The second pass fails because no address is set. Toasts are reset each pass so
        // the await sees only this try's failure toast.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            tapLocation(host);
            assertTrue(KeyboardHost.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
            fix(1, 2);
        }
        assertEquals("", host.text());
        // A second tap while a try is on its way is ignored.
        address("Somewhere");
        View item = locationItem(host);
        // Both clicks come before idling, so the second arrives while the first try is still
        // running.
        item.performClick();
        item.performClick();
        KeyboardHost.idle();
        assertTrue(KeyboardHost.await(() -> host.text().startsWith("Somewhere\n")));
        // The sleep and idle leave time for a second result to be typed. The text still holds one
        // copy, with the coordinates printed as the doubles 1.0 and 2.0.
        Thread.sleep(100);
        KeyboardHost.idle();
        assertEquals("Somewhere\nhttps://www.google.com/maps/@1.0,2.0,15z\n", host.text());
    }
}

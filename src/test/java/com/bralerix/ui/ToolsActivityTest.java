/*
 * Covers the information screens. The tools screen shows the package name and version, and closes
 * with the Up button. The privacy policy link resolves to PrivacyPolicyActivity, which loads a
 * page bundled in the app's assets.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralerix.helper.GdprManager;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/**
 * The app's information screens: the tools screen and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toolsScreenShowsTheAppAndClosesWithUp() {
        // No intent extras are needed; the screen builds its info text from the app's own package.
        Activity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        String info = ((TextView) tools.findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.startsWith("PackageName = " + app.getPackageName() + "\nVersion = 1.1"));
        // A fake menu item with the Up id stands in for the toolbar's back arrow.
        tools.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(tools.isFinishing());
    }

    @Test
    public void privacyPolicyOpensFromTheAppsLinkWithTheBundledPage() throws Exception {
        // StoreHost.start sets up the app state that GdprManager uses.
        StoreHost.start(app);
        GdprManager.getInstance().openPrivacyPolicy(app);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bralerix.launch.privacy", link.getAction());
        // The link's action must resolve to PrivacyPolicyActivity through the app's manifest, not
        // only be started.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(PrivacyPolicyActivity.class.getName(), targets.get(0).activityInfo.name);
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, link).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/web/privacy/privacy_policy.html", url);
        // Opening the asset at the loaded path confirms the bundled file exists; open throws if it
        // does not.
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}

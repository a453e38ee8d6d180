package com.bralerix.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.keyboardtheme.ThemeManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The store's screens as a user meets them, for tests: the app set up with its keyboard on,
 * the backend, installed packs, waiting for what shows and tapping it.
 */
public final class StoreHost {

    private StoreHost() {
    }

    /**
     * The app with its keyboard enabled and selected, the setup done and the default theme.
     * Robolectric makes a new Application for each test, while the app's singletons stay.
     */
    public static void start(Application app) {
        AppContext.init(app);
        KeyboardHost.enableKeyboard(app);
        SetupWizardHelper.getInstance().resetFlags();
        SetupWizardHelper.markSetupWizardShown(app);
        ThemeManager.getInstance().refreshThemeState();
        ThemeManager.getInstance().resetThemeState(app);
    }

    /** A backend the app's RequestManager talks to, with the network allowed as after consent. */
    public static MockWebServer backend(Context context) throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        KeyboardHost.pointBackendAt(context, server);
        GdprManager.getInstance().allowNetwork(context);
        return server;
    }

    /** A theme pack (src/test/resources): resources.arsc, drawables, colours, fonts/font.ttf. */
    public static byte[] pack() throws IOException {
        return resource("/theme-pack.apk");
    }

    /** A file of src/test/resources; sound-pack.apk holds the raw resource keyboard_key_sound. */
    public static byte[] resource(String name) throws IOException {
        try (InputStream in = StoreHost.class.getResourceAsStream(name)) {
            return new Buffer().readFrom(in).readByteArray();
        }
    }

    /** Installs the theme pack as an app, and tells the app as Android does, with a broadcast. */
    public static void install(Application app, String packageName) throws IOException {
        install(app, packageName, pack());
    }

    public static void install(Application app, String packageName, byte[] pack) throws IOException {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), pack);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = "Pack";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        KeyboardHost.idle();
    }

    /**
     * Runs the main looper until the condition holds (work on other threads posts back to it), as
     * KeyboardHost.await does, for the screens' helpers that declare no exceptions; then once
     * more, for what the work that made it hold posted meanwhile.
     */
    public static void await(BooleanSupplier condition) {
        try {
            assertTrue("timed out", KeyboardHost.await(condition::getAsBoolean));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        KeyboardHost.idle();
    }

    /** A tap on the view: the nearest view that handles clicks, itself or a parent, gets it. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown view under view with this text or description, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with this text or description, once it shows. */
    public static View shown(Activity activity, String text) {
        await(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    public static boolean isShown(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Builds the screen the activity started last, as Android would. */
    public static Activity openNext(Activity from) {
        return startNext(from).get();
    }

    public static ActivityController<? extends Activity> startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

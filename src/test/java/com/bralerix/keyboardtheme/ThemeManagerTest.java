package com.bralerix.keyboardtheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.resources.ApkTheme;
import com.bralerix.keyboardtheme.resources.ThemeResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void experiment() {
        AppContext.init(app);
        Resources res = ThemeResources.loadResources(app, "/tmp/ocean.apk");
        System.out.println("RES " + res);
        int id = res.getIdentifier("com.ikeyboard.theme.ocean:color/key_text_color", null, null);
        System.out.println("ID " + Integer.toHexString(id));
        ApkTheme theme = new ApkTheme("/tmp/ocean.apk", "com.ikeyboard.theme.ocean");
        System.out.println("LOAD " + theme.loadTheme(app));
        System.out.println("NAME " + theme.getName() + " color " + Integer.toHexString(theme.getColorValue("keyTextColor", 0)) + " " + theme.getDrawableByName("keyboardBackground") + " type " + "?" + " ad " + theme.adUrl + " icon2 " + theme.getDrawableById(2));
    }
}

/*
 * Declares the two setup calls, init and loadSettings, for settings.
 */
package com.bralerix.inputmethod.keyboard.panel;

public interface KeyboardSettingsApi {

    void init();

    void loadSettings();

}

package com.bralerix.application;

import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

/**
 * Sets up what the app's screens use, in case the application's start has not (it skips its
 * set-up in the auxiliary processes): the keyboard settings service.
 */
public class ApplicationInitializer {

    public static void init() {
        ServiceLocator.getInstance().addService(ServiceType.SERVICE_SETTING);
    }
}

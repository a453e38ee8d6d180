package com.bralerix.inputmethod.keyboard.panel.service;

/**
 * The services that ServiceLocator hands out, one instance each.
 */
public enum ServiceType {
    SERVICE_SETTING,
    SERVICE_EMOJI,
    SERVICE_FABRIC,
    SERVICE_SMART_REPLY,
    SERVICE_TALKBACK
}

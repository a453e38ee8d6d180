package com.bralerix.inputmethod.keyboard.panel.service;

import com.bralerix.accessibility.SmartReplyService;
import com.bralerix.accessibility.talkback.TalkBackLabelProvider;
import com.bralerix.inputmethod.keyboard.panel.CrashReporter;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettingsApi;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one instance of each keyboard service. A service is created and set up when it is
 * added, or on its first lookup if nothing added it before.
 */
public final class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<ServiceType, Object> services = new EnumMap<>(ServiceType.class);

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Creates and sets up the service of this type, unless it is already there.
     */
    public synchronized void addService(ServiceType type) {
        if (services.containsKey(type)) {
            return;
        }
        Object service = create(type);
        // Registered before its setup runs, so a service that looks itself up while starting
        // gets this instance instead of creating a second one.
        services.put(type, service);
        if (service instanceof KeyboardSettingsApi) {
            KeyboardSettingsApi api = (KeyboardSettingsApi) service;
            api.init();
            api.loadSettings();
        }
    }

    public void register(ServiceType type) {
        addService(type);
    }

    public static Object getService(ServiceType type) {
        synchronized (INSTANCE) {
            INSTANCE.addService(type);
            return INSTANCE.services.get(type);
        }
    }

    public static Object get(ServiceType type) {
        return getService(type);
    }

    private static Object create(ServiceType type) {
        switch (type) {
            case SERVICE_SETTING:
                return new KeyboardSettings();
            case SERVICE_EMOJI:
                return new EmojiPanel();
            case SERVICE_FABRIC:
                return new CrashReporter();
            case SERVICE_SMART_REPLY:
                return new SmartReplyService();
            case SERVICE_TALKBACK:
                return new TalkBackLabelProvider();
            default:
                throw new IllegalArgumentException("Unknown service " + type);
        }
    }
}

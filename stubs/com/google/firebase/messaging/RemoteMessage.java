/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase is not served): a message as
 * FirebaseMessagingService receives it. Its data are the string extras of the message's Intent,
 * those under "google." aside, which describe the message itself.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getMessageId() {
        return extras.getString("google.message_id");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}

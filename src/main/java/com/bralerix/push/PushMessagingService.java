package com.bralerix.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's entry for push messages. A message's data may carry a push message (messageData, with
 * pubId and extraData), the trigger (pushId) that saved messages wait for, or both.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        PushMessageHelper.PushPayload payload = new PushMessageHelper.PushPayload();
        try {
            payload.pushId = Integer.parseInt(data.get("pushId"));
        } catch (NumberFormatException e) {
            // No trigger: 0, which no saved message waits for.
        }
        payload.messageId = message.getMessageId();
        payload.pubId = data.get("pubId");
        payload.extraData = data.get("extraData");
        payload.messageData = data.get("messageData");
        PushMessageHelper.getInstance().registerMessage(payload);
        PushMessageHelper.getInstance().checkSavedMessage(payload);
    }
}

package com.bralerix.accessibility.whatsapp;

/**
 * One message of a WhatsApp conversation, as read from the screen.
 */
public class WhatsappMessage {
    private final String text;

    public WhatsappMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

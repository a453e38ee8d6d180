/*
 * Robolectric tests for when the voice key on the bar above the keys is shown, using the package
 * manager shadow to add a speech recognition service or leave it out. installRecognizer registers
 * a service whose intent filter answers RecognitionService.SERVICE_INTERFACE, and voiceKey finds
 * the key by its content description under the host's input view. The key hides without a
 * recognizer, in password fields, and when the editor's privateImeOptions name a no-microphone
 * option before a refresh event. The last test checks that typing and deleting leave the voice
 * tracking state idle and matching the text.
 */
package com.bralerix.inputmethod.keyboard.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.speech.RecognitionService;
import android.text.InputType;
import android.view.View;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On a phone 360 dp wide, whose bar has three right-hand slots: the strip's ad, then two entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VoiceInputSupportTest {

    /** A speech recognizer on the device, as a voice app provides one. */
    private static void installRecognizer() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // addServiceIfNotPresent avoids a second entry when the service already exists, and the
        // intent filter is what lets a query for recognition services match it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** The voice key of the bar above the keys. */
    private static View voiceKey(KeyboardHost host) {
        String description = host.ime.getString(R.string.entry_voice);
        // The search covers the whole input view and finds the key even while it is GONE, which
        // the hiding checks depend on.
        View key = KeyboardHost.find(host.inputView, view -> description.equals(view.getContentDescription()));
        assertNotNull(key);
        return key;
    }

    @Test
    public void voiceKeyShowsInATextFieldWhenTheDeviceCanRecognizeSpeech() {
        installRecognizer();
        KeyboardHost host = KeyboardHost.start();
        assertEquals(View.VISIBLE, voiceKey(host).getVisibility());
    }

    @Test
    public void voiceKeyHidesWithoutARecognizerInPasswordsAndWhenTheEditorAsksForNoMicrophone() {
        // installRecognizer has not run yet, so no recognizer exists and the first host hides the
        // key.
        assertEquals(View.GONE, voiceKey(KeyboardHost.start()).getVisibility());

        installRecognizer();
        KeyboardHost password = KeyboardHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals(View.GONE, voiceKey(password).getVisibility());

        // Each option is tried on a fresh host, written after another entry and a comma, so the
        // key must hide when the option is one of several; the refresh event makes the keyboard
        // apply the editor info changed after start.
        for (String option : new String[] {"nm", "com.kikaoem.oppo.realme.qisiemoji.inputmethod.noMicrophoneKey"}) {
            KeyboardHost host = KeyboardHost.start();
            host.editorInfo.privateImeOptions = "other," + option;
            EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_REFRESH));
            KeyboardHost.idle();
            // The option is the assertion message, naming which one failed.
            assertEquals(option, View.GONE, voiceKey(host).getVisibility());
        }
    }

    @Test
    public void voiceTrackersStayIdleWhileTheKeyboardTypesAndDeletes() {
        KeyboardHost host = KeyboardHost.start();
        host.type("hello");
        // Two taps of -5 take "hello" to "hel"; getCurrentText must follow that text while
        // isRecording stays false, since no voice input was started.
        host.tap(-5);
        host.tap(-5);
        assertEquals("hel", host.text());
        assertFalse(VoiceInputInfoNew.getInstance().isRecording());
        assertEquals("hel", VoiceInputInfoNew.getCurrentText());
    }
}

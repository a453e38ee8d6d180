/*
 * Singleton that groups voice input into segments, each holding nodes, intermediate results, the
 * text before and after voice input and a finish reason; both nested classes are serialized by
 * LoganSquare over their public fields. commitInputAndRestart closes the running segment with
 * reason 2 and starts an empty one. finishSession closes it with reason 1, captures the editor's
 * full text, then drops all state and stops recording. Both return at once unless recording is
 * true, and a segment is appended only when it has at least one node.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.helper2.Logger2;
import com.bralerix.inputmethod.keyboard.listener.EditTextController;

import java.util.ArrayList;

public class VoiceInputInfoNew {
    private static final VoiceInputInfoNew instance = new VoiceInputInfoNew();

    private boolean recording = false;
    private InputSegment currentSegment;
    private ArrayList<InputSegment> segments = new ArrayList<>();

    private VoiceInputInfoNew() {
    }

    public static VoiceInputInfoNew getInstance() {
        return instance;
    }

    /**
     * Reads the whole extracted text of the focused editor through the IME's current input
     * connection; a missing service, connection, extracted text or text each gives an empty string
     * rather than null.
     */
    public static String getCurrentText() {
        final LatinIME imeService = LatinIME.getInstance();
        if (imeService == null) {
            return "";
        }
        final InputConnection ic = imeService.getCurrentInputConnection();
        if (ic == null) {
            return "";
        }
        // Flag 0 asks for a one-time snapshot without monitoring further changes.
        ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et == null) {
            return "";
        }
        if (et.text == null) {
            return "";
        }

        return et.text.toString();
    }

    private void clearSegments() {
        segments.clear();
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class InputNode {
        public String type;
        public String content;
        public int start;
        public int end;
        public long timestamp;
        public String sessionId;
        public String voiceUuid;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class InputSegment {
        public ArrayList<InputNode> nodeList = new ArrayList<>();
        public ArrayList<String> intermediateList = new ArrayList<>();
        public ArrayList<Integer> intermediateIndexList = new ArrayList<>();
        public String originalContent;
        public String finalContent;
        public int finishReason; // 1:session finish, 2:commit restart
        public String pkName;
        public int version = 1;

        /**
         * Clears the content and lists but keeps finishReason, pkName and version, so a reused
         * segment carries those over until they are set again.
         */
        public void reset(String textBeforeVoice) {
            originalContent = textBeforeVoice;
            nodeList.clear();
            intermediateList.clear();
            intermediateIndexList.clear();
            finalContent = null;
        }
    }

    /**
     * The editor's text before the cursor becomes the text the running segment started from.
     */
    public void setTextBeforeCursor(String textBeforeVoice) {
        if (currentSegment != null) {
            currentSegment.originalContent = textBeforeVoice;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void commitInputAndRestart(String commitText) {
        if (!recording) {
            return;
        }

        // Segments without nodes are discarded rather than recorded.
        if (currentSegment != null && currentSegment.nodeList.size() > 0) {
            currentSegment.finishReason = 2;
            EditorInfo info = EditTextController.getInstance().getEditorInfo();
            // An empty package name stands for an unknown editor, so pkName is never null on a
            // segment stored here.
            currentSegment.pkName = (info == null) ? "" : info.packageName;
            segments.add(currentSegment);
        }

        // Logging runs before currentSegment is replaced, so the finalContent shown belongs to the
        // segment just closed.
        if (Logger2.isVerboseEnabled("kikavoice")) {
            Log.i("kikavoice", "[VoiceInputInfo] commitInputAndRestart, commitText: " + commitText);
            Log.i("kikavoice", "[VoiceInputInfo] commitInputAndRestart, finalContent: "
                    + (currentSegment == null ? null : currentSegment.finalContent));
        }

        currentSegment = new InputSegment();

        // The constructor already gives empty lists; reset here sets originalContent to the empty
        // string instead of null.
        currentSegment.reset("");
    }

    public void finishSession() {
        if (!recording) {
            return;
        }

        if (currentSegment != null && currentSegment.nodeList.size() > 0) {
            currentSegment.finishReason = 1;
            // The editor's text at the moment the session ends is taken as the segment's final
            // content.
            currentSegment.finalContent = getCurrentText();
            segments.add(currentSegment);
        }

        // After this no segment exists until commitInputAndRestart creates one.
        currentSegment = null;
        clearSegments();

        recording = false;
    }
}

/*
 * Singleton meant to count how many voice-entered characters the user deletes and how often they
 * edit them, folding per-utterance counts into totals on commit. Every public entry point first
 * checks canTrack, which returns false, so as written none of them reads the editor or changes any
 * field.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.input.InputManager;

public class VoiceInputTracker {
    private static final VoiceInputTracker instance = new VoiceInputTracker();

    private boolean active;
    private int pendingCount;
    private String lastText;
    private int remaining;
    private int baseLength;
    private int deletedCount;
    private int lastLength;

    private int committedCount;

    private int deletedTotal;
    private boolean hasEdited;
    private int totalCount;
    private int editCount;

    private StringBuilder buffer = new StringBuilder();

    private VoiceInputTracker() {
    }

    public static VoiceInputTracker getInstance() {
        return instance;
    }

    /**
     * Takes the number of characters just removed. When the text before the cursor is at least
     * baseLength long, the deletion counts as an edit and pendingCount grows by at most remaining;
     * for example, remaining 3 and n 5 adds 3, leaves remaining at -2 and commits.
     */
    private void handleDelete(int n) {
        CharSequence cs = InputManager.getInstance().getTextBeforeCursor2();
        if (!TextUtils.isEmpty(cs)) {
            // An empty result leaves lastLength at its previous value instead of setting it to 0.
            lastLength = cs.length();
        }
        if (lastLength >= baseLength) {
            deletedCount -= n;
            hasEdited = true;
            if(remaining >= n) {
                pendingCount += n;
            } else {
                pendingCount += remaining;
            }
            remaining -= n;
            if (remaining <= 0 || deletedCount <= baseLength) {
                commit();
            }
        } else {
            deletedCount -= n;

            cs = InputManager.getInstance().getComposingText();
            if (!TextUtils.isEmpty(cs)) {
                int composingLength = cs.length();
                // Shorter text means the deletion reached composing text: if that text still
                // covers remaining, only baseLength shrinks; otherwise the uncovered part is
                // counted as edited and remaining is cut to the composing length.
                if (composingLength >= remaining) {
                    baseLength -= n;
                } else {
                    int leftDelete = remaining - composingLength;
                    hasEdited = true;
                    pendingCount += leftDelete;
                    remaining = composingLength;
                    baseLength = lastLength;
                }
            } else {
                // With no composing text left, the current tracking is closed out.
                commit();
            }
        }
    }

    private boolean canTrack() {
        return false;
    }

    private void reset() {
        active = false;
        pendingCount = 0;
        lastText = null;
        remaining = 0;
        baseLength = 0;
        deletedCount = 0;
        lastLength = 0;
        hasEdited = false;
    }

    public void onCharsDeleted(int n) {
        if (canTrack()) {
            if (active) {
                handleDelete(n);
            }
        }
    }

    public void onBackspace() {
        onCharsDeleted(1);
    }

    public void commit() {
        if (canTrack()) {
            if (active) {
                // 统计
                totalCount += pendingCount;
                // editCount counts committed utterances with at least one edit, not individual
                // deletions.
                if (hasEdited) {
                    editCount++;
                }
                reset();
            }
        }
    }

    public void clear() {
        if (canTrack()) {
            committedCount = 0;
            deletedTotal = 0;
            editCount = 0;
            totalCount = 0;
            buffer.delete(0, buffer.length());
            reset();
        }
    }
}

package com.android.inputmethod.latin.settings;

import com.android.inputmethod.keyboard.ProximityInfo;

/**
 * What a dictionary may suggest for one request.
 */
public class SuggestionSettings {
    /** Words that differ from the typed one, not only its completions. */
    public final boolean correctionEnabled;
    /** Words that follow the previous word when nothing is typed yet. */
    public final boolean predictionEnabled;
    /** Where the keys lie, so that a slip to a neighbouring key weighs less; may be null. */
    public final ProximityInfo proximityInfo;

    public SuggestionSettings(boolean correctionEnabled, boolean predictionEnabled,
            ProximityInfo proximityInfo) {
        this.correctionEnabled = correctionEnabled;
        this.predictionEnabled = predictionEnabled;
        this.proximityInfo = proximityInfo;
    }
}

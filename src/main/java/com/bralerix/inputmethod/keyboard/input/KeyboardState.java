package com.bralerix.inputmethod.keyboard.input;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;

/**
 * What the suggestion views may do to the text: commit a picked suggestion, or store a word in
 * the user dictionary. InputManager.getKeyboardState hands out InputLogic's implementation.
 */
public interface KeyboardState {

    void pickSuggestion(int position, SuggestedWords.SuggestedWord suggestion);

    void addToUserDictionary(String word);
}

package com.bralerix.inputmethod.keyboard.ui.intelligent;

/**
 * The row that offers the result of a calculation typed in the editor, shown and typed like the
 * other ready answers.
 */
public class IntelligentCalcView extends SmartReplyView {
}

/*
 * Asks whether to remove a suggested word, showing the word from PopInfo slot 0. Pressing delete
 * passes the word to InputManager.addWord under a category chosen from the current editor. It then
 * posts a FUNCTION_SUGGESTED_WORD_DELETED event carrying the word and logs the action. The delete
 * button, the cancel button and the container all close the popup, which keeps the default
 * dismissable setting.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.listener.EditTextController;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.application.AppContext;

import org.greenrobot.eventbus.EventBus;

public class SuggestedWordDeletePopup extends BasePopup implements View.OnClickListener {

    private TextView wordView;
    private String suggestedWord;

    @Override
    public void onData(PopInfo data) {
        if (data != null) {
            try {
                // A null slot 0 throws in toString, and the exception is swallowed, leaving the
                // word and label from the previous show.
                suggestedWord = data.getData(0).toString();
                if (suggestedWord != null) {
                    wordView.setText(suggestedWord);
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        wordView = (TextView) findView(R.id.tv_suggestion_words);
        findView(R.id.tv_delete).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.container).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_del_suggested_words_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // Falls through into the dismiss case, so delete also closes the popup; cancel
                // reaches it through default.
                deleteSuggestion(suggestedWord);
            case R.id.container:
            default:
                dismissPopup();
                break;
        }
    }

    private void deleteSuggestion(String word) {
        // Uses the word set by onData; suggestedWord is null if no show has supplied one.
        InputManager.getInstance().addWord(getInputCategory(), word);
        EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.FUNCTION_SUGGESTED_WORD_DELETED, suggestedWord));

        RnnTrace.logCompletion(AppContext.getContext(), "smart_suggestion", "suggestion_deleted", "click");
    }

    private String getInputCategory() {
        // Phone input is checked first, then mail; anything else uses the user dictionary type.
        // Unlike the phone check, isMailInput takes no editor argument.
        return InputTypeUtils.isPhoneInput(EditTextController.getInstance().getEditorInfo()) ? "phone"
                : InputTypeUtils.isMailInput() ? "mail" : DictionarySource.TYPE_USER;
    }

}

/*
 * Turns key events and picked suggestions into edits on the editor's input connection, and keeps a
 * composing word, a phantom-space state and the suggestion strip in step with them. Keys enter
 * through handleKeyEvent, handleEnter and the package methods; character and separator input
 * update the composer and connection, then refreshInputState bumps a sequence number and posts
 * work to a background HandlerThread. The worker asks the suggestion engine for words and posts
 * them back to a UI handler only while their sequence number is still current; the UI side applies
 * auto-commit state and notifies weakly held listeners. The composer, lastCommit, keyboard and the
 * volatile sequence are shared by both threads, and release stops the worker looper.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.dictionary.internal.telmail.TelMailDictionary;
import com.android.inputmethod.core.engine.EngineConfig;
import com.android.inputmethod.core.engine.SuggestionEngine;
import com.android.inputmethod.core.engine.SuggestionResult;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.latin.InputStats;
import com.android.inputmethod.latin.LastComposedWord;
import com.android.inputmethod.latin.LocaleManager;
import com.android.inputmethod.latin.SuggestionRequest;
import com.android.inputmethod.latin.analysis.SuggestionLogger;
import com.android.inputmethod.latin.utils.CapsModeUtils;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.RecapitalizeStatus;
import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.utils.WordSpan;
import com.android.inputmethod.mapping.ZhuyinMappingConverter;
import com.android.inputmethod.pinyin.PinyinEngine;
import com.android.inputmethod.vietnamese.TelexComposer;
import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ComposingTracker;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardLayoutUpdater;
import com.bralerix.inputmethod.keyboard.ui.board.InputUiHelper;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.inputmethod.keyboard.ui.utils.MessageSender;
import com.bralerix.inputmethod.keyboard.ui.utils.UrlUtils;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputTracker;
import com.bralerix.inputmethod.compat.SuggestionSpanUtils;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.intellijent.IntelligentManager;
import com.bralerix.intellijent.IntelligentService;
import com.bralerix.intellijent.calculator.CalculatorFeature;
import com.bralerix.intellijent.exchange.CurrencyConverter;
import com.bralerix.intellijent.weather.WeatherManager;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.helper2.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns key events and picked suggestions into edits on the input connection
 * and keeps the composing and suggestion state in step with them.
 */
/* package */ class InputLogic {

    /* package */ String revertableWord;
    /* package */ RecapitalizeStatus recapitalizeStatus;
    /* package */ boolean wasAutoCommitted;
    /* package */ boolean inputChanged;
    /* package */ LastComposedWord lastCommit;
    /* package */ Keyboard keyboard;

    /**
     * Filled on first use by updateNoSpaceLanguage with the locale codes it splits out of its
     * list.
     */
    private String[] noSpaceLanguages;
    /**
     * Set by updateNoSpaceLanguage and read through isNoSpaceLanguage; when true, commitAutoSpace
     * never inserts a space.
     */
    private boolean noSpaceLanguage;
    /**
     * Uptime in milliseconds of the last event seen by updateEventTiming, which is stamped for
     * every event and not only for backspaces.
     */
    private long lastBackspaceTime;
    /**
     * Length of the current run of backspaces; updateEventTiming zeroes it when any other key
     * arrives or the gap exceeds 200 ms, and handleBackspace deletes an extra character once it
     * passes 20.
     */
    private int consecutiveBackspaces = 0;
    /**
     * Timestamp of the last space event; zeroed by any non-space event and after a double-space
     * period, so handleDoubleSpace only fires for two spaces in a row within the timeout.
     */
    private long lastSpaceTimestamp;
    /**
     * Set for every event in updateEventTiming and cleared after an auto-correcting separator;
     * commitPendingEvent deactivates lastCommit while it is set.
     */
    private boolean keyEventPending;
    private SuggestionEngine suggestionEngine;
    /**
     * Generation counter for suggestion requests: nextSequence bumps it, each SequencedDispatcher
     * captures a value, and a result is delivered only if the counter has not moved since.
     * restartInput sets it back to 0.
     */
    private volatile int sequence;
    /**
     * Runs on its own HandlerThread, so engine lookups do not block the thread that builds this
     * object.
     */
    private WorkerHandler workerHandler;
    /**
     * Bound to the looper of the thread that constructs InputLogic; every edit to the connection
     * triggered by a worker result happens through it.
     */
    private UiHandler uiHandler;
    /**
     * Built only when the TEL_MAIL flag is on; isSymbolEnabled checks that flag before it reads
     * the set.
     */
    private ArraySet<Integer> symbolSet;

    /**
     * References are weak so that this class does not keep a listener alive, and every loop checks
     * for a cleared reference. The copy-on-write list lets addListener and removeListener run
     * while a loop iterates over a snapshot.
     */
    private List<WeakReference<KeyboardActionListener>> listeners;
    private InputManager inputState;
    /**
     * Copied into symbolSet. In tel/mail fields, handleSeparatorKey inserts none of these
     * characters; it only commits the composing word.
     */
    private static final int[] SYMBOL_CODE_POINTS = new int[]{
            '(', ')', ':', ';', ',', '\\', '¢', '£', '¥', '©', '®', '°', '¶', '×', '÷', 928, '•',
            8364, 8482, 8453, 8710, 8730
    };


    /**
     * Receives suggestion picks and add-to-dictionary requests from the strip and routes them into
     * the same commit path as typed words.
     */
    KeyboardState keyboardListener = new KeyboardState() {
        @Override
        public void pickSuggestion(int position, SuggestedWords.SuggestedWord suggestion) {
            // Direct-commit tel/mail fields replace the whole buffer with the pick and clear the
            // strip, skipping the phantom-space handling and the add-to-dictionary hint.
            if (FeatureFlags.TEL_MAIL && InputTypeUtils.isTelMailDirectCommit()) {
                // The batch edit makes the buffer reset and the commit reach the editor as one
                // change.
                inputState.connection.beginBatchEdit();
                inputChanged = true;
                inputState.connection.resetBuffer();
                commitWord(suggestion.word, 1, "");
                inputState.connection.endBatchEdit();
                dispatchSuggestions(new SuggestedWords(new ArrayList<SuggestedWords.SuggestedWord>()));
            } else {
                KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType
                        .SERVICE_SETTING);
                inputState.connection.beginBatchEdit();
                // A phantom space is one owed after an earlier pick. It is written before the new
                // word when the word starts with a non-separator, or with a symbol the settings
                // say takes a preceding space. For example, after picking "hello" then "world", a
                // space goes in before "world"; a following "," gets none unless that setting says
                // so.
                if (inputState.spaceState == PhantomSpaceState.PHANTOM && suggestion.word.length()
                        > 0 && !inputState.composer.isBatchMode()) {
                    int codePoint = Character.codePointAt(suggestion.word, 0);
                    if (!settings.isWordSeparator(codePoint)
                            || settings.isSymbolPrecededBySpace(codePoint)) {
                        commitAutoSpace();
                    }
                }
                inputChanged = true;
                // In tel/mail fields a fresh pick, meaning one that is not a continuation,
                // replaces what the connection buffered, unless the input state keeps the
                // suggestion session open.
                if (FeatureFlags.TEL_MAIL && InputTypeUtils.isTelMailField() && !suggestion.isContinuation
                        && !inputState.keepsSuggestionSession()) {
                    inputState.connection.resetBuffer();
                }
                // Separator code 1 marks a pick; commitComposingText passes 0 and commitCorrection
                // passes 2. The empty string means no separator is recorded with the commit.
                commitWord(suggestion.word, 1, "");
                inputState.connection.endBatchEdit();
                // Leaves a phantom space pending, so the next word or pick is spaced
                // automatically.
                inputState.spaceState = PhantomSpaceState.PHANTOM;
                // The add-to-dictionary hint is offered only for a suggestion of kind 0 or 10 that
                // the engine does not already treat as a valid word, and only when the engine
                // accepts additions.
                boolean shouldBlockSeparator = suggestion.isKindOf(
                        0) || suggestion.isKindOf(10);
                shouldBlockSeparator = shouldBlockSeparator && !suggestionEngine.isValidWord(
                        suggestion.word);
                if (shouldBlockSeparator && suggestionEngine.canAddToDictionary()) {
                    for (final WeakReference<KeyboardActionListener> ref : listeners) {
                        if (ref.get() != null) {
                            ref.get().showAddToDictionaryHint(suggestion.word);
                        }
                    }
                    // The hint stays on the strip, but the Chinese engine learns that the word ended.
                    composeReading();
                } else {
                    // In tel/mail fields the strip is emptied and the method returns early, so
                    // neither refreshInputState nor InputUiHelper.onCommit runs for this pick.
                    if (FeatureFlags.TEL_MAIL && InputTypeUtils.isTelMailField()) {
                        dispatchSuggestions(new SuggestedWords(new ArrayList<SuggestedWords
                                .SuggestedWord>()));
                        return;
                    }
                    refreshInputState();
                }
                InputUiHelper.onCommit(inputState.service);
            }
        }

        @Override
        public void addToUserDictionary(String userDict) {
            if (!TextUtils.isEmpty(userDict)) {
                if (CapsModeUtils.isAutoCapitalized(lastCommit.capitalizedMode)) {
                    userDict = userDict.toLowerCase(LocaleManager.getInstance().getCurrentLocale());
                }
                suggestionEngine.addWord(userDict, null);
            }
        }
    };

    /**
     * The constructor starts the worker thread. The no-argument Handler constructor binds
     * uiHandler to the calling thread's looper, so construction must happen on a looper thread.
     * The symbol set exists only when TEL_MAIL is on.
     */
    InputLogic(InputManager inputState, SuggestionEngine engine) {
        HandlerThread thread = new HandlerThread(WorkerHandler.class.getSimpleName());
        thread.start();
        workerHandler = new WorkerHandler(thread.getLooper());
        uiHandler = new UiHandler();
        listeners = new CopyOnWriteArrayList<>();
        recapitalizeStatus = new RecapitalizeStatus();
        this.inputState = inputState;
        this.suggestionEngine = engine;
        if (FeatureFlags.TEL_MAIL) {
            initSymbolSet();
        }
    }

    /**
     * Swaps the engine used by both the worker and UI paths; later lookups and learning go to the
     * new one.
     */
    void setSuggestionEngine(SuggestionEngine engine) {
        suggestionEngine = engine;
    }

    /**
     * Stops the suggestion thread; messages still queued for it are dropped.
     */
    void release() {
        workerHandler.getLooper().quit();
    }

    /**
     * Builds suggestions for the current state. It returns EMPTY when auto-correction is not
     * allowed, or when no word is composing and next-word prediction is off. Otherwise it asks the
     * engine, using the composer, the last commit and the surrounding text as context. It
     * dereferences keyboard, so it must not run before a keyboard is set.
     */
    private SuggestedWords getSuggestions2(int firstOne, int sessionId) {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isAutoCorrectionAllowed()) {
            return SuggestedWords.EMPTY;
        } else if (!inputState.composer.isComposingWord()) {
            if (settings.isNextWordPrediction()) {
                SuggestionResult result = suggestionEngine.buildResult(
                        inputState
                                .composer, lastCommit, inputState.connection);
                return suggestionEngine.suggest(inputState.composer, inputState.connection,
                        result, keyboard.getKeyboardLayout(), new int[0],
                        firstOne, sessionId);
            } else {
                return SuggestedWords.EMPTY;
            }
        } else {
            SuggestionResult result = suggestionEngine.buildResult(
                    inputState
                            .composer, lastCommit, inputState.connection);
            return suggestionEngine.suggest(inputState.composer, inputState.connection,
                    result, keyboard.getKeyboardLayout(), new int[0], firstOne, sessionId);
        }
    }

    /**
     * A handler to take care of dispatching async messages to the right place
     */
    private class WorkerHandler extends Handler {
        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1000 comes from updateSuggestions, 1001 from restartInput after a 500 ms delay, and
            // 1005 from requestSuggestions. Each case runs on the worker thread.
            switch (msg.what) {
                case 1000:
                    refreshSuggestions();
                    break;
                case 1001:
                    // Before the first input view there is no keyboard to suggest with.
                    if (keyboard != null) {
                        refreshSuggestions();
                    }
                    break;
                case 1005:
                    handleSuggestionRequest(msg);
                    break;
            }
        }
    }

    /**
     * A handler to process the output of message async processors
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // Posted from the worker by SequencedDispatcher (2000) and SuggestionNotifier (2000
            // and 2007), and from the UI side by the request and schedule methods below. Each case
            // runs on the UI looper, where edits to the connection are made.
            switch (message.what) {
                case 2000:
                    handleSuggestionsMessage(message);
                    break;
                case 2005:
                    handleSuggestionSpan();
                    break;
                case 2006:
                    syncCursorPosition();
                    break;
                case 2007:
                    handleCommitSuggestion(message);
                    break;
                case 2008:
                    notifyStartInput();
                    break;
                case 2009:
                    notifyCursorChanged();
                    break;
                case 2010:
                    handleRefresh(message);
                    break;
                case 2011:
                    notifyCompositionEnd();
                    break;
                case 2012:
                    KeyboardLayoutUpdater.updateLayout(inputState.service);
                    break;
                case 2014:
                    handleReset();
                    break;
            }
        }
    }

    /**
     * Applies a suggestion list that survived the staleness check. It records the list as the last
     * suggestion and, when auto-commit is set, makes the word at index 1 the composer's pending
     * auto-correction. It then rewrites the composing text with a suggestion span. Listeners hear
     * about the list only while auto-correction is allowed; arg1 of 1 marks a correction request.
     */
    private void handleSuggestionsMessage(Message message) {
        SuggestedWords suggestions = (SuggestedWords) message.obj;

        inputState.lastSuggestion = suggestions;
        wasAutoCommitted = suggestions.isAutoCommit;

        if (suggestions.isAutoCommit) {
            if (suggestions.size() > 1) {
                String committed = suggestions.getWord(1);
                inputState.composer.setAutoCorrection(committed);
            }
            inputState.connection.setComposingText(formatComposingText(inputState.composer.getTypedWord()), 1);
            InputUiHelper.autoCommitted = true;
        }

        if (((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING))
                .isAutoCorrectionAllowed()) {
            for (final WeakReference<KeyboardActionListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onSuggestionsUpdated(suggestions, message.arg1 == 1);
                }
            }
        }
    }

    /**
     * Synchronized so that increments from the UI and worker threads are not lost; it returns the
     * new value for a dispatcher to capture.
     */
    private synchronized int nextSequence() {
        return ++sequence;
    }

    private void dispatchSuggestions(SuggestedWords suggestions) {
        // Captures the current sequence without bumping it, so the list is posted unless a newer
        // request already moved the counter.
        new SequencedDispatcher(sequence).dispatch(suggestions, false);
    }

    /**
     * Delivers results for an explicit SuggestionRequest, without any staleness check. A list with
     * a non-empty first word goes out as 2007, which writes that word into the editor, and the top
     * three words are traced with the session's text, language, layout and duration. Any other
     * list goes out as a plain 2000 update.
     */
    private class SuggestionNotifier {
        private SuggestionRequest session;

        SuggestionNotifier(SuggestionRequest session) {
            this.session = session;
        }

        public void publish(SuggestedWords suggestions, boolean correction) {
            String firstWord;
            if (suggestions.isEmpty()) {
                firstWord = null;
            } else {
                firstWord = suggestions.getWord(0);
            }

            if (!TextUtils.isEmpty(firstWord)) {
                MessageSender.sendMessage(uiHandler, 2007, correction ? 1 : 0, suggestions);
                StringBuilder builder = new StringBuilder();
                if (!suggestions.isEmpty()) {
                    builder.append(suggestions.getWord(0));
                    if (suggestions.size() > 1) {
                        // For ["a", "b", "c", "d"] the trace string becomes "a,b,c"; a single-word
                        // list gives just "a".
                        builder.append("," + suggestions.getWord(1));
                    }
                    if (suggestions.size() > 2) {
                        builder.append("," + suggestions.getWord(2));
                    }
                }
                RnnTrace.trace(AppContext.getContext(), builder.toString(), session.getText(), session
                        .getLanguage(), session.getLayout(), session.getDuration());
            } else {
                MessageSender.sendMessage(uiHandler, 2000, correction ? 1 : 0, suggestions);
            }
        }
    }

    /**
     * Captures the sequence and a start time when it is created. dispatch posts only if no newer
     * request has bumped the counter since. For example, a worker that starts computing at
     * sequence 5 while the user types again (bumping to 6) drops its result, so the strip never
     * shows words for a stale prefix.
     */
    private class SequencedDispatcher {
        private int sequenceId;
        private long startTime;

        SequencedDispatcher(int id) {
            sequenceId = id;
            startTime = SystemClock.elapsedRealtime();
        }

        public void dispatch(SuggestedWords suggestions, boolean correction) {
            if (sequenceId == sequence) {
                InputStats.onSuggestionLatency(startTime);
                MessageSender.sendMessage(uiHandler, 2000,
                        correction ? 1 : 0, suggestions);
            }
        }
    }

    /**
     * Writes a finished word and records it. Statistics see the auto-correction if one is pending,
     * else the typed word. In tel/mail fields a mail-domain suggestion is joined onto the typed
     * prefix, so the part already typed is kept. The learning context is read before the text is
     * committed, and the word is learned only after composer.commitWord has produced the new
     * lastCommit.
     */
    private void commitWord(String userDict, int separatorCode, String preference) {
        final String beforeCorrection = inputState.composer.getAutoCorrectionOrNull();
        final String before = inputState.composer.getTypedWord();
        InputStats.onWordCommitted(beforeCorrection == null ? before : beforeCorrection, before, userDict);
        if (FeatureFlags.TEL_MAIL && InputTypeUtils.isTelMailField() && TelMailDictionary.isMailDomain(userDict)) {
            if (!TextUtils.isEmpty(before)) {
                userDict = before + userDict;
            }
        }
        // Words of text fields are learned; phone numbers and addresses have lists of their own.
        // The words before it are read while the word is still composing.
        boolean learn = EngineConfig.isLearningEnabled() && !InputTypeUtils.isTelMailField();
        SuggestionResult previousWords = learn
                ? suggestionEngine.buildResult(inputState.composer, lastCommit, inputState.connection) : null;
        inputState.connection.commitText(userDict, 1);
        // Evaluated after commitText, so the connection already holds the committed word when the
        // word before it is looked up.
        String autocorrection = getAutoCorrection(userDict);
        lastCommit = inputState.composer.commitWord(separatorCode,
                userDict, preference,
                autocorrection);
        if (learn) {
            suggestionEngine.learnWord(userDict, previousWords, before);
        }
    }

    /**
     * Adjusts space before a separator when a space is weak. A newline in SWAP_PUNCTUATION only
     * drops the trailing space. For a weak separator (the caller passes touchX == -2) in WEAK or
     * SWAP_PUNCTUATION: a symbol taking a preceding space keeps it, a symbol followed by a space
     * returns true so the caller swaps them, and any other symbol removes the trailing space.
     */
    private boolean handleSeparator(int codePoint, boolean weakSeparator) {
        boolean swallowed = false;
        if ('\n' == codePoint && PhantomSpaceState.SWAP_PUNCTUATION == inputState
                .spaceState) {
            inputState.connection.removeTrailingSpace();
        } else if (PhantomSpaceState.WEAK == inputState.spaceState
                || PhantomSpaceState.SWAP_PUNCTUATION == inputState.spaceState) {
            if (weakSeparator) {
                KeyboardSettings settings = (KeyboardSettings) ServiceLocator
                        .getService(ServiceType.SERVICE_SETTING);
                if (settings.isSymbolPrecededBySpace(codePoint)) {
                    swallowed = false;
                } else if (settings.isSymbolFollowedBySpace(codePoint)) {
                    swallowed = true;
                } else {
                    inputState.connection.removeTrailingSpace();
                }
            }
        }
        return swallowed;
    }

    /**
     * Handles message 2007, which SuggestionNotifier posts only for a non-empty first word, so
     * firstWord is set here. A pending phantom space is written first. The word becomes the
     * composing text, and the batch edit shows it as one change.
     */
    private void handleCommitSuggestion(Message message) {
        SuggestedWords suggestions = (SuggestedWords) message.obj;
        String firstWord;
        if (suggestions.isEmpty()) {
            firstWord = null;
        } else {
            firstWord = suggestions.getWord(0);
        }
        inputState.connection.beginBatchEdit();
        // commit first word to input connection

        if (PhantomSpaceState.PHANTOM == inputState.spaceState) {
            commitAutoSpace();
        }

        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (settings.isGestureSpaceAware()) {
            // With gesture space awareness, everything up to the last space is committed and only
            // the last segment stays composing. For "good morning", lastIndexOf gives 4, index 5,
            // "good " is committed and "morning" composes. A word without spaces gives index 0, so
            // nothing is committed.
            int index = firstWord.lastIndexOf(' ') + 1;
            if (index != 0) {
                inputState.connection.commitText(firstWord.substring(0, index), 1);
            }

            String lastSeg = firstWord.substring(index);
            inputState.composer.setTypedWord(lastSeg);
            inputState.connection.setComposingText(lastSeg, 1);
        } else {
            inputState.composer.setTypedWord(firstWord);
            inputState.connection.setComposingText(firstWord, 1);
        }

        inputChanged = true;
        inputState.connection.endBatchEdit();
        inputState.lastSuggestion = suggestions;
        inputState.spaceState = PhantomSpaceState.PHANTOM;
        if (settings.isAutoCorrectionAllowed()) {
            for (final WeakReference<KeyboardActionListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onSuggestionsUpdated(suggestions, message.arg1 == 1);
                }
            }
        }
    }

    private CharSequence formatComposingText(String text) {
        return SuggestionSpanUtils.withSuggestionSpan(inputState.service, text);
    }

    /**
     * Finishes composition, then offers the resize step in arg1 (1 or -1 from handleKeyEvent) to
     * listeners until one returns true. The composer is then reset at the cursor and a
     * shift/cursor update is posted.
     */
    private void handleRefresh(Message m) {
        inputState.connection.finishComposingText();
        // client should refresh candidates
        for (final WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null && ref.get()
                    .onCandidateResize(m.arg1)) {
                break;
            }
        }
        resetAtCursor(inputState.cursorStart);
        requestCursorUpdate();
    }

    /**
     * Returns the word before the committed one when the engine knows it as a phrase together with
     * the committed word; otherwise it returns null, as it does for an empty word or with
     * auto-correction off. A word with only a leading capital is looked up in lower case ("Paris"
     * becomes "paris"), but an all-caps word such as "NASA" is kept as it is.
     */
    private String getAutoCorrection(String userDict) {
        if (TextUtils.isEmpty(userDict)) {
            return null;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isAutoCorrectionOn()) {
            return null;
        }
        String leftWord = inputState.connection.getWordBefore(settings
                .getWordSeparators(), 2);

        // Look up a word that starts with a capital letter (but is not all caps) in lower case.
        if (inputState.composer.isFirstCharCapitalized() && !inputState.composer.isAllUpperCase()) {
            userDict = userDict.toLowerCase(LocaleManager.getInstance().getCurrentLocale());
        }

        SuggestionResult result = suggestionEngine.buildResult(inputState
                .composer, lastCommit, inputState.connection);
        return suggestionEngine.isKnownPhrase(leftWord, result, userDict) ? leftWord : null;
    }

    private void scheduleRefresh(int cmd) {
        MessageSender.sendMessage(uiHandler, 2010, cmd);
    }

    /**
     * Runs on the worker. arg1 of -1 means a session request: the result goes through
     * SuggestionNotifier with no staleness check and may write the first word into the editor. Any
     * other value bumps the sequence and goes out through a SequencedDispatcher as a correction
     * list, with arg1 passed on as the session id.
     */
    private void handleSuggestionRequest(Message message) {
        SuggestionRequest session = (SuggestionRequest) message.obj;
        inputState.composer.setSuggestionRequest(session);


        if (message.arg1 == -1) {
            SuggestionResult result = suggestionEngine.buildResult(
                    inputState
                            .composer, lastCommit, inputState.connection);
            SuggestedWords suggestedWords = suggestionEngine.suggest(inputState.composer,
                    inputState.connection, result, keyboard.getKeyboardLayout(),
                    new int[0], 0, message.arg1);
            SuggestionNotifier notifier = new SuggestionNotifier(session);
            notifier.publish(suggestedWords, false);
        } else {
            SequencedDispatcher iuDispatcher = new SequencedDispatcher(nextSequence());
            iuDispatcher.dispatch(getSuggestions2(0, message.arg1), true);
        }
    }

    /**
     * changeId travels as arg1; -1 chooses the session path in handleSuggestionRequest.
     */
    void requestSuggestions(SuggestionRequest session, int changeId) {
        MessageSender.sendMessageWithDelay(workerHandler, 1005, changeId, session);
    }

    void addListener(KeyboardActionListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Writes one code point directly, bypassing the composer, and counts it as a committed
     * character.
     */
    private void commitKeyCode(int key) {
        InputStats.onCharacterCommitted();
        inputState.connection.commitText(StringUtils.fromCodePoint(key), 1);
    }

    /**
     * Processes the back key.
     */
    private void handleBackspace(InputEvent event) {
        Logger.d("handleBackSpace");
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator
                .getService(ServiceType.SERVICE_SETTING);
        // With nothing composing, a backspace also clears any next-word predictions still on the
        // strip.
        if (!inputState.composer.isComposingWord() && settings
                .isNextWordPrediction() && inputState.lastSuggestion != SuggestedWords.EMPTY) {
            inputState.lastSuggestion = SuggestedWords.EMPTY;
        }
        inputState.spaceState = PhantomSpaceState.NONE;
        ++consecutiveBackspaces;

        inputChanged = true;

        if (inputState.composer.isCursorInsideWord()) {
            if (EngineConfig.isLearningEnabled()) {
                // Action 1 is a no-op in unlearnWord, so this call never changes the dictionary;
                // only actions 2 and 3 remove words.
                unlearnWord("", inputState.composer.getTypedWord(), 1);
            }
            resetAtCursor(inputState.cursorStart);
        }

        if (inputState.composer.isComposingWord()) {
            // A batch-typed word is removed whole, and the word is marked rejected so the same
            // result is not offered again.
            if (inputState.composer.isBatchMode()) {
                String userDict = inputState.composer.getTypedWord();
                inputState.composer.reset();
                inputState.composer.setRejectedSuggestion(userDict);
                if (!TextUtils.isEmpty(userDict) && EngineConfig.isLearningEnabled()) {
                    unlearnWord("", userDict, 2);
                }
            } else {
                inputState.composer.deleteLast();
                ComposingTracker.onBackspace();
                VoiceInputTracker tracker = VoiceInputTracker.getInstance();
                tracker.onBackspace();
            }
            updateSuggestions();
            inputState.connection.setComposingText(inputState.composer.getTypedWord(), 1);
        } else {
            // lastCommit must not be null here; restartInput and resetAtCursor set it to
            // LastComposedWord.EMPTY. A revert runs its own suggestion update, so this return
            // skips the refresh at the end.
            if (lastCommit.canRevertCommit()) {
                revertLastCommit();
                return;
            }
            if (revertableWord != null && inputState.connection.isTextBeforeCursor(revertableWord)) {
                inputState.connection.deleteSurroundingText(revertableWord.length(), 0);
                revertableWord = null;
                return;
            }

            if (inputState.cursorStart == inputState.cursorEnd) {
                int codePoint = inputState.connection.getCodePointBeforeCursor();
                CharSequence text = inputState.connection.getTextBeforeCursor(1, 0);
                // With nothing before the cursor, a real DEL key goes to the editor so that it can
                // handle the key itself. The counter and the change flag are undone because no
                // text was changed here.
                if (codePoint == -1 && TextUtils.isEmpty(text)) {
                    --consecutiveBackspaces;
                    inputChanged = false;
                    inputState.sendKeyPress(KeyEvent.KEYCODE_DEL);
                    return;
                }

                if (settings.getInputConfig().deletesWithKeyEvent()) {
                    inputState.sendKeyPress(KeyEvent.KEYCODE_DEL);
                } else {
                    deleteCharacterBeforeCursor();
                }

                // From the 21st backspace in a rapid run, each press deletes one extra character,
                // so holding the key speeds up.
                if (consecutiveBackspaces > 20 && inputState.connection.getCodePointBeforeCursor() != -1) {
                    deleteCharacterBeforeCursor();
                }

                // After a deletion, the word now before the cursor is pulled back into the
                // composer so that its suggestions return. For "hello worl|", the text "worl" is
                // deleted and re-inserted as composing text.
                if (settings.isAutoCorrectionAllowed() && settings.isSpaceLanguage()) {
                    CharSequence selection = inputState.connection.getWordBeforeCursor();
                    if (selection != null) {
                        inputState.composer.setComposingWord(selection, keyboard);
                        int len = selection.length();
                        inputState.connection.deleteSurroundingText(len, 0);
                        inputState.connection.setComposingText(String.valueOf(selection), 1);
                    }
                }
            } else {
                // With a selection, the cursor moves to its end and deleting len characters
                // backwards removes exactly the selected range; cursorEnd collapses onto
                // cursorStart to match.
                int len = inputState.cursorEnd - inputState.cursorStart;
                ExtraGameToolModule module = (ExtraGameToolModule) BoardManager
                        .getBoard(PanelType.EXTRA_GAME_TOOL);
                if (module != null) {
                    module.updateSelection(inputState.cursorEnd, inputState.cursorEnd);
                }
                inputState.connection.setSelection(inputState.cursorEnd, inputState.cursorEnd);
                inputState.cursorEnd = inputState.cursorStart;
                inputState.connection.deleteSurroundingText(len, 0);
                VoiceInputTracker tracker = VoiceInputTracker.getInstance();
                tracker.onCharsDeleted(len);
            }
            InputUiHelper.onDelete();
        }

        InputStats.onBackspace(inputState.composer, inputState.lastSuggestion, event.keyCode);
        refreshInputState();
    }

    /**
     * Before a horizontal move out of a composing word, the word is committed with correction. The
     * cursor is then set to the length of the text read before the commit, and the arrow key is
     * sent to the editor as a DPAD event.
     */
    private void handleCursorMove(InputEvent event) {
        if ((event.keyCode == -23 || event
                .keyCode == -24)
                && inputState.composer.isComposingWord()) {
            CharSequence cherry = inputState.getTextBeforeCursor2();

            String userDict = "";
            if (cherry != null) {
                userDict = cherry.toString();
            }

            commitWithCorrection("");
            inputState.connection.setSelection(userDict.length(), userDict.length());
        }

        if (event.keyCode == -23) {
            inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (event.keyCode == -24) {
            inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (event.keyCode == -21) {
            inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_UP);
        } else if (event.keyCode == -22) {
            inputState.sendKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
        }
    }

    /**
     * True only with the TEL_MAIL flag on, in a tel/mail field, and for a code point in symbolSet;
     * handleSeparatorKey then writes no character.
     */
    boolean isSymbolEnabled(int codePoint) {
        return FeatureFlags.TEL_MAIL && InputTypeUtils.isTelMailField()
                && isSymbolCodePoint(codePoint);
    }

    /**
     * Decides whether a character may end a sentence for the double-space period: letters, digits,
     * quotes, closing brackets, '>' and '+', and any OTHER_SYMBOL character such as most emoji.
     */
    private boolean isWordCharacter(int codePoint) {
        return Character.isLetterOrDigit(codePoint) || (codePoint == '\'') || (codePoint
                == '\"') || (codePoint == ')') || (codePoint == ']') || (codePoint == '}') || (codePoint == '>')
                || (codePoint == '+') || Character.getType(codePoint)
                == Character.OTHER_SYMBOL;
    }

    /**
     * Wraps the key as a new InputEvent with the same key code, touch point and flags, and sends
     * it through the ordinary input path.
     */
    private void handleCodeKey(InputEvent event) {
        InputEvent metaEvent;
        metaEvent = InputEvent.obtain(
                10,
                event.keyCode,
                null,
                event.touchX,
                event.touchY,
                event.getFlags());
        handleInputEvent(metaEvent);
    }

    /**
     * Routes word separators and OTHER_SYMBOL characters to the separator path. Any other
     * character first resolves a pending phantom space: a word under the cursor is reset, or else
     * the composing word is committed. The character is then handled and the space state cleared.
     * The converter and calculator see up to 1024 characters of context before the shared refresh.
     */
    private void handleInputEvent(InputEvent event) {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (settings.isWordSeparator(event.code)
                || Character.getType(event.code) == Character.OTHER_SYMBOL) {
            handleSeparatorKey(event);
        } else {
            if (PhantomSpaceState.PHANTOM == inputState.spaceState) {
                if (inputState.composer.isCursorInsideWord()) {
                    if (EngineConfig.isLearningEnabled()) {
                        unlearnWord("", inputState.composer.getTypedWord(), 1);
                    }
                    resetAtCursor(inputState.cursorStart);
                } else {
                    commitComposingText("");
                }
            }
            handleCharacterInput(event);
            inputState.spaceState = PhantomSpaceState.NONE;
        }

        IntelligentService converter = IntelligentManager.get(CurrencyConverter.class);
        if (converter != null && inputState != null && inputState.connection != null) {
            CharSequence textBeforeCursor = inputState.connection.getTextBeforeCursor(1024,
                    0);
            if (textBeforeCursor != null) {
                converter.onTextInput(textBeforeCursor.toString());
            }
        }

        IntelligentService calc = IntelligentManager.get(CalculatorFeature.class);
        if (calc != null) {
            calc.onTextInput(InputManager.getInstance().getSurroundingText());
        }
        WeatherManager.getInstance().onInputTextChanged(AppContext.getContext());

        inputChanged = true;

        refreshInputState();
    }

    private boolean isSymbolCodePoint(int codePoint) {
        return symbolSet.contains(codePoint);
    }

    private void initSymbolSet() {
        symbolSet = new ArraySet<>();
        for (int code : SYMBOL_CODE_POINTS) {
            symbolSet.add(code);
        }
    }

    /**
     * Decides whether the character joins the composer or is written straight to the editor. It
     * composes if a word was already composing, or if a new word may start here. A word may start
     * on a word character or text event, with auto-correction allowed, when the cursor is not
     * touching a word or the language does not use spaces. An apostrophe or hyphen never starts
     * one.
     */
    private void handleCharacterInput(InputEvent event) {
        boolean shouldPendingStart = inputState.composer.isComposingWord();
        KeyboardSettings settings
                = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (inputState.spaceState == PhantomSpaceState.PHANTOM
                && !settings.isWordConnector(
                event.code)) {
            commitAutoSpace();
        }

        if (inputState.composer.isCursorInsideWord()) {
            resetAtCursor(inputState.cursorStart);
            shouldPendingStart = false;
        }

        if (!shouldPendingStart && (settings.isWordChar(event.code) || !TextUtils
                .isEmpty
                        (event.text))
                && settings.isAutoCorrectionAllowed() && (!inputState
                .connection.isCursorTouchingWord() || !settings
                .isSpaceLanguage())) {
            shouldPendingStart =
                    event.code != '\'' && event.code != '-';
            inputState.composer.reset();
        }

        // In Thai, Lao and Khmer every character composes, as these checks force the start
        // regardless of the rules above.
        if (!shouldPendingStart && (BoardManager.isLanguage("th")
                || BoardManager.isLanguage("lo_LA") || BoardManager.isLanguage("km_KH"))) {
            inputState.composer.reset();
            shouldPendingStart = true;
        }

        if (shouldPendingStart || BoardManager.isLanguage("vi_TELEX")) {
            // Code -4 carries a text payload; each UTF-16 char is added separately with the same
            // touch point, and an empty payload adds nothing.
            if (event.code == -4) {
                if (!TextUtils.isEmpty(event.text)) {
                    for (int i = 0; i < event.text.length(); ++i) {
                        inputState.composer.addCodePoint(event
                                .text.charAt(i), event.touchX, event.touchY);
                    }
                }
            } else if (BoardManager.isLanguage("vi_TELEX")) {
                // A Telex key edits the word being composed: "dd" makes "đ", "aa" "â", "s" a tone.
                StringBuilder word = new StringBuilder(inputState.composer.getTypedWord());
                TelexComposer.handleKey(event.code, word);
                inputState.composer.setComposingWord(word, keyboard);
            } else {
                inputState.composer.addCodePoint(event.code, event.touchX, event.touchY);
            }
            // The caps mode is captured on the first character of a word, so later shift changes
            // do not recapitalize it.
            if (inputState.composer.size() == 1) {
                inputState.composer.setCapitalizedMode(getCapsMode());
            }
            inputState.connection.setComposingText(inputState.composer.getTypedWord(), 1);
        } else {
            if (event.code == -4) {
                if (!TextUtils.isEmpty(event.text)) {
                    inputState.connection.commitText(event.text, 1);
                }
            } else {
                commitKeyCode(event.code);
            }
        }
        InputStats.onCharacterInput(event.code);
    }

    /**
     * Deletes one character, two UTF-16 units for a supplementary code point, or a whole emoji. It
     * scans up to 14 chars before the cursor from the longest suffix down and uses the first that
     * is an emoji. For "ab" plus a 7-unit emoji, the suffix starting at i = 2 matches and count
     * becomes 7. Suffixes shorter than two units are not tested.
     */
    private void deleteCharacterBeforeCursor() {
        int count = Character.isSupplementaryCodePoint(
                inputState.connection
                        .getCodePointBeforeCursor()) ? 2 : 1;
        CharSequence beforeText = inputState.connection.getTextBeforeCursor(14, 0);
        if (!TextUtils.isEmpty(beforeText) && beforeText.length() > 1) {
            int maxSize = beforeText.length();
            EmojiPanel emojiPanel = (EmojiPanel) ServiceLocator.getService(ServiceType
                    .SERVICE_EMOJI);
            for (int i = 0; i < maxSize - 1; ++i) {
                if (emojiPanel.isEmoji(beforeText
                        .subSequence(i, maxSize))) {
                    count = maxSize - i;
                    break;
                }
            }
        }
        inputState.connection.deleteSurroundingText(count, 0);
        VoiceInputTracker tracker = VoiceInputTracker.getInstance();
        tracker.onCharsDeleted(count);
    }

    /**
     * Handles a separator in this order: resolve a word under the cursor, commit the composing
     * word, write a pending phantom space, write the separator, then set the new space state.
     * processed means the separator itself is not written: a tel/mail symbol, or a space in a
     * language not using spaces while a word is composing, which only commits the word.
     */
    private void handleSeparatorKey(InputEvent event) {
        final KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService
                (ServiceType.SERVICE_SETTING);
        final boolean kIsSpace = 32 == event.code;
        String commitText;
        boolean processed;

        boolean swallowWeakSpace = kIsSpace
                && !settings.isSpaceLanguage()
                && inputState.composer.isComposingWord();


        processed = isSymbolEnabled(event.code) | swallowWeakSpace;

        if (inputState.composer.isCursorInsideWord()) {
            if (EngineConfig.isLearningEnabled()) {
                unlearnWord("", inputState.composer.getTypedWord(), 1);
            }
            resetAtCursor(inputState.cursorStart);
        }

        if (inputState.composer.isComposingWord()) {
            // With auto-correction on, the separator is recorded with a corrected commit;
            // otherwise the typed word is committed as is. Both log trace 4 for a space and 6 for
            // anything else.
            if (settings.isAutoCorrectionOn()) {
                commitText = processed ? "" : StringUtils.fromCodePoint(event.code);
                commitWithCorrection(commitText);
                keyEventPending = false;
                int trace = TextUtils.equals(commitText, " ") ? 4 : 6;
                SuggestionLogger.getInstance().logEvent(
                        false,
                        inputState.composer,
                        inputState.lastSuggestion,
                        trace);
            } else {
                commitText = processed ? "" : StringUtils.fromCodePoint(event.code);
                commitComposingText(commitText);
                int trace = TextUtils.equals(commitText, " ") ? 4 : 6;
                SuggestionLogger.getInstance().logEvent(
                        false,
                        inputState.composer,
                        inputState.lastSuggestion,
                        trace);
            }
        }

        // Symbols that want a preceding space get the pending phantom space before them, for
        // example when punctuation follows a picked word.
        if (inputState.spaceState == PhantomSpaceState.PHANTOM && settings
                .isSymbolPrecededBySpace(event.code)) {
            commitAutoSpace();
        }

        // Decided before the separator is committed, so a space to remove is still the last char.
        final boolean swapSpace = !kIsSpace && handleSeparator(event.code, -2 == event.touchX);
        if (!processed) {
            commitKeyCode(event.code);
        }

        if (kIsSpace) {
            // A space becomes a double-space period when handleDoubleSpace succeeds; otherwise it
            // is marked WEAK, unless the strip currently shows the suggested-punctuation list.
            if (settings.isAutoCorrectionAllowed()) {
                if (handleDoubleSpace(event)) {
                    inputState.spaceState = PhantomSpaceState.DOUBLE;
                } else if (inputState.lastSuggestion == null
                        || settings.getSuggestedPunctuations() != inputState.lastSuggestion) {
                    inputState.spaceState = PhantomSpaceState.WEAK;
                }
            }
            lastSpaceTimestamp = event.timestamp;
        } else {
            if (swapSpace) {
                // Swaps the space and the new punctuation: "word ." is cut by two chars and ". "
                // written, giving "word. ". If the two chars before the cursor are not a space
                // then a character, the text stays as it is, but the state still becomes
                // SWAP_PUNCTUATION.
                CharSequence prev = inputState.connection.getTextBeforeCursor(2, 0);
                if (prev != null && prev.length() == 2 && prev.charAt(0) == ' ') {
                    inputState.connection.deleteSurroundingText(2, 0);
                    String swap = prev.charAt(1) + " ";
                    inputState.connection.commitText(swap, 1);
                }
                inputState.spaceState = PhantomSpaceState.SWAP_PUNCTUATION;
            } else if (PhantomSpaceState.PHANTOM == inputState.spaceState) {
                // After a phantom state, the pending space survives only for a symbol that is
                // followed by a space.
                inputState.spaceState = settings.isSymbolFollowedBySpace(event.code)
                        ? PhantomSpaceState.PHANTOM : PhantomSpaceState.NONE;
            }
            inputState.lastSuggestion = SuggestedWords.EMPTY;
        }

        InputUiHelper.onCommit(inputState.service);
    }

    /**
     * Undoes the last commit on backspace. It deletes the committed word plus its separator, for
     * example "the " (3 + 1 = 4 chars) after "teh" was corrected. The typed "teh" is restored as
     * composing text. With a previous word present, the word pair is unlearned. Emptying
     * lastCommit keeps a second backspace from reverting again.
     */
    private void revertLastCommit() {
        String userDict = lastCommit.prevWord;
        String commitText = lastCommit.typedWord;
        String commitAppend = lastCommit.committedWord;
        int len = commitAppend.length() + lastCommit.separatorString.length();

        InputStats.onRevertCommit(commitAppend, userDict, commitText);

        inputState.connection.deleteSurroundingText(len, 0);

        if (!TextUtils.isEmpty(userDict) && !TextUtils.isEmpty(commitAppend)) {
            unlearnWord(userDict, commitAppend, 3);
        }

        inputState.composer.setComposingWord(commitText, keyboard);
        // The correction taken back is not offered for this word again.
        inputState.composer.setRejectedSuggestion(commitAppend);
        inputState.connection.setComposingText(commitText, 1);
        lastCommit = LastComposedWord.EMPTY;
        updateSuggestions();
    }

    /**
     * Runs after the second space is already in the text. It needs auto-correction and the
     * double-space setting on, and the gap since the previous space within the timeout. The text
     * before the cursor must end in two spaces after a word character. Then "end  " becomes "end.
     * " with the configured sentence separator. Zeroing the timestamp stops a third space from
     * firing again.
     */
    private boolean handleDoubleSpace(InputEvent event) {
        final KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType
                .SERVICE_SETTING);
        if (!settings.isAutoCorrectionOn()) {
            return false;
        }
        if (!settings.isDoubleSpacePeriod()) {
            return false;
        }
        if (event.timestamp - lastSpaceTimestamp > settings.getDoubleSpacePeriodTimeout()) {
            return false;
        }

        CharSequence text = inputState.connection.getTextBeforeCursor(4, 0);
        if (text == null) {
            return false;
        }

        final int len = text.length();

        if (len < 3) {
            return false;
        }
        if (text.charAt(len - 1) != ' ') {
            return false;
        }
        if (text.charAt(len - 2) != ' ') {
            return false;
        }

        int codePoint;
        if (Character.isSurrogatePair(
                text.charAt(0), text.charAt(1))) {
            codePoint = Character.codePointAt(text, 0);
        } else {
            codePoint = text.charAt(len - 3);
        }

        if (!isWordCharacter(codePoint)) {
            return false;
        }

        lastSpaceTimestamp = 0;

        int period = settings.getSentenceSeparator();

        inputState.connection.deleteSurroundingText(2, 0);
        String commitText = new String(new int[]{period, ' '}, 0, 2);
        inputState.connection.commitText(commitText, 1);
        requestCursorUpdate();
        return true;
    }

    /**
     * Handles key code -1. A collapsed cursor not at 0 refreshes the caps mode and suggestions.
     * With a selection, each press cycles the selected words to the next capitalization form.
     * Tracking restarts when the selection moved; trim can widen or narrow the selection, which is
     * then reapplied.
     */
    private void handleTextSelection() {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);

        if (inputState.cursorStart == inputState.cursorEnd) {
            if (inputState.cursorStart != 0) {
                inputState.composer.setCapitalizedMode(getCapsMode());
                updateSuggestions();
            }
        }
        if (inputState.cursorStart != inputState.cursorEnd) {
            boolean isStarted = recapitalizeStatus.isStarted();
            if (!isStarted || !recapitalizeStatus
                    .isSetAt(inputState.cursorStart, inputState.cursorEnd)) {
                CharSequence wordBySelection = inputState.connection.getSelectedText(0);
                if (TextUtils.isEmpty(wordBySelection)) {
                    return;
                }
                recapitalizeStatus.start(inputState.cursorStart, inputState.cursorEnd, wordBySelection
                        .toString(), LocaleManager.getInstance().getCurrentLocale(), settings
                        .getWordSeparators());
                recapitalizeStatus.trim();

                if (!recapitalizeStatus.isSetAt(inputState.cursorStart, inputState.cursorEnd)) {
                    inputState.cursorStart = recapitalizeStatus.getNewCursorStart();
                    inputState.cursorEnd = recapitalizeStatus.getNewCursorEnd();
                    inputState.connection.setSelection(inputState.cursorStart, inputState.cursorEnd);
                }
            }
            recapitalizeStatus.rotate();
            int len = inputState.cursorEnd - inputState.cursorStart;
            // The selected text is replaced by putting the cursor at its end and deleting
            // backwards, then committing the new form. The final setSelection selects the replaced
            // text again, so the next press cycles it once more.
            inputState.connection.setSelection(inputState.cursorEnd, inputState.cursorEnd);
            inputState.connection.deleteSurroundingText(len, 0);
            inputState.connection.commitText(recapitalizeStatus.getRecapitalizedString(), 0);
            inputState.cursorStart = recapitalizeStatus.getNewCursorStart();
            inputState.cursorEnd = recapitalizeStatus.getNewCursorEnd();
            inputState.connection.setSelection(inputState.cursorStart, inputState.cursorEnd);
            requestCursorUpdate();
        }
    }

    private void requestLayoutUpdate() {
        MessageSender.sendMessage(uiHandler, 2012);
    }

    void requestReset() {
        MessageSender.sendMessage(uiHandler, 2014);
    }

    /**
     * Tells listeners about the new editor, with its EditorInfo and whether the input is
     * restarting.
     */
    private void notifyStartInput() {
        for (final WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onStartInput(inputState.service
                        .getCurrentInputEditorInfo(), inputState.isRestarting());
            }
        }

    }

    private boolean isNoSpaceLanguage() {
        return noSpaceLanguage;
    }

    /**
     * Passes the text input mode and the recapitalize state to each listener's shift-state update.
     */
    private void notifyCursorChanged() {
        int start = inputState.getTextInputMode();
        int end = inputState.getRecapitalizeState();
        for (final WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onUpdateShiftState(start, end);
            }
        }
    }

    /**
     * Resumes the word under a collapsed cursor in a language that uses spaces, so that it can be
     * edited as a composing word. The word must start with a word character other than an
     * apostrophe or hyphen. A word whose start would lie before offset 0 is skipped. Alternatives
     * come from the SuggestionSpans already on the text; without any, the engine is asked instead.
     */
    private void handleSuggestionSpan() {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (!settings.isSpaceLanguage()) {
            return;
        }

        if (inputState.cursorStart != inputState.cursorEnd) {
            return;
        }
        if (inputState.cursorStart < 0) {
            return;
        }

        if (!inputState.connection.isCursorTouchingWord()) {
            return;
        }

        String word;
        WordSpan cherry = inputState.connection.findWordAtCursor(settings
                .getWordSeparators(), 0);
        if (cherry == null || cherry.length() <= 0) {
            return;
        }
        int start = cherry.getCharsBeforeCursor();
        if (start > inputState.cursorStart) {
            return;
        }

        ArrayList<SuggestedWords.SuggestedWord> suggestedWordList = CollectionUtils.newArrayList();
        word = cherry.text.toString();

        int codePoint = word.codePointAt(0);
        if (!settings.isWordChar(codePoint)) {
            return;
        }
        if ('\'' == codePoint || '-' == codePoint) {
            return;
        }

        int index = 0;
        for (SuggestionSpan sp : cherry.getSuggestionSpans()) {
            for (String item : sp.getSuggestions()) {
                // index counts every span entry, including the one equal to the word, so scores
                // fall in span order. For ["teh", "the", "then"] on "teh", "the" scores 16 and
                // "then" 15.
                ++index;
                if (TextUtils.equals(item, word)) {
                    continue;
                }
                suggestedWordList.add(
                        new SuggestedWords.SuggestedWord(
                                item,
                                "",
                                18 - index,
                                9,
                                DictionaryBase.DICTIONARY_RESUMED,
                                -1,
                                -1
                        )
                );
            }
        }
        inputState.composer.setComposingWord(word, keyboard);
        // start counts UTF-16 chars before the cursor, while the composer wants code points, so it
        // is converted. The composing region then covers the whole word around the cursor.
        inputState.composer.setCursorPositionWithinWord(word.codePointCount(0, start));
        inputState.connection.setComposingRegion(inputState.cursorStart - start, inputState.cursorEnd + cherry
                .getCharsAfterCursor());
        InputStats.onWordResumed(inputState.composer.getTypedWord());
        if (suggestedWordList.isEmpty()) {
            updateSuggestions();
        } else {
            SuggestedWords suggestions = new SuggestedWords(suggestedWordList, true, false,
                    false, false, false);
            inputState.lastSuggestion = suggestions;
            for (final WeakReference<KeyboardActionListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onSuggestionsUpdated(suggestions, false);
                }
            }
        }
    }

    /**
     * Re-reads up to 1024 chars before the cursor; null means the position is unknown and both
     * ends become -1. The length replaces the stored cursor when it is larger, or when both are
     * under 1024 and the read was therefore not cut off. A stored 2000 against a read of 1024 is
     * kept.
     */
    private void syncCursorPosition() {
        CharSequence beforeText = inputState.connection
                .getTextBeforeCursor(1024, 0);
        if (beforeText == null) {
            inputState.cursorStart = inputState.cursorEnd = -1;
        } else {
            int before = beforeText.length();
            if (before > inputState.cursorStart || before < 1024 && inputState
                    .cursorStart < 1024) {
                inputState.cursorStart = inputState.cursorEnd = before;
            }
        }
    }

    /**
     * Drops any composition, lets listeners reset, then restarts the composer at the cursor and
     * asks for a shift/cursor update.
     */
    private void handleReset() {
        inputState.connection.finishComposingText();
        for (final WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onInputReset();
            }
        }
        resetAtCursor(inputState.cursorStart);
        requestCursorUpdate();
    }

    private void notifyCompositionEnd() {
        for (final WeakReference<KeyboardActionListener> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onEditorAction();
            }
        }
    }

    /**
     * Runs on the worker. It captures the sequence when the computation begins, so a keystroke
     * during the lookup drops the result; -1 is passed as the session id.
     */
    private void refreshSuggestions() {
        SequencedDispatcher iuDispatcher = new SequencedDispatcher(sequence);
        SuggestedWords suggestions = getSuggestions2(0, -1);
        iuDispatcher.dispatch(suggestions, false);
    }

    /**
     * Clears per-field state for a new editor. The first suggestion refresh waits 500 ms and is
     * skipped if no keyboard exists yet; the start-input notice is posted to the UI handler.
     */
    void restartInput() {
        consecutiveBackspaces = 0;
        sequence = 0;
        revertableWord = null;
        recapitalizeStatus.stop();

        lastCommit = LastComposedWord.EMPTY;
        MessageSender.sendMessageDelayed(workerHandler, 1001, 0, 0, null, true, 500);
        MessageSender.sendMessageWithDelay(uiHandler, 2008);
    }

    /**
     * Routes function keys. The two candidate-refresh codes -19 and -18 act only with
     * FULL_RANGE_CANDIDATES off, and -10 only with it on. performEditorAction 7 and 5 are the
     * IME_ACTION_PREVIOUS and IME_ACTION_NEXT values of EditorInfo. Unknown codes do nothing.
     */
    void handleKeyEvent(InputEvent event) {
        switch (event.keyCode) {
            case -27:
                requestReset();
                break;
            case -24:
            case -23:
            case -22:
            case -21:
                handleCursorMove(event);
                break;
            case -19:
                if (!FeatureFlags.FULL_RANGE_CANDIDATES) {
                    scheduleRefresh(1);
                }
                break;
            case -18:
                if (!FeatureFlags.FULL_RANGE_CANDIDATES) {
                    scheduleRefresh(-1);
                }
                break;
            case -12:
                handleCodeKey(event);
                break;
            case -10:
                if (FeatureFlags.FULL_RANGE_CANDIDATES) {
                    scheduleRefresh(1);
                }
                break;
            case -9:
                inputState.connection.performEditorAction(7);
                break;
            case -8:
                inputState.connection.performEditorAction(5);
                break;
            case -7:
                inputState.service.switchToNextInputMethod(false);
                break;
            case -6:
                requestLayoutUpdate();
                break;
            case -5:
                handleBackspace(event);
                break;
            case -1:
                handleTextSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Commits the typed word with no auto-correction and separator code 0. text is handed to
     * composer.commitWord as the separator and is not written here; callers such as
     * handleSeparatorKey write the separator themselves. An empty composer commits nothing and
     * skips the refresh.
     */
    void commitComposingText(String text) {
        if (inputState.composer.isComposingWord()) {
            final String typedWord = inputState.composer.getTypedWord();
            if (typedWord.length() > 0) {
                commitWord(typedWord, 0, text);
                refreshInputState();
            }
        }
    }

    /**
     * Writes one space. It returns without one if automatic spaces are off, if the language is
     * marked as not using spaces, or if the text before the cursor looks like a URL, so a picked
     * word does not split an address being typed.
     */
    void commitAutoSpace() {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (!settings.shouldInsertSpacesAutomatically()) {
            return;
        }

        if (!settings.isSpaceLanguage()) {
            return;
        }

        if (isNoSpaceLanguage()) {
            return;
        }

        CharSequence last = inputState.getTextBeforeCursor2();
        if (UrlUtils.looksLikeUrl(last)) {
            return;
        }
        commitKeyCode(32);
    }

    /**
     * Action 1 does nothing; any other action removes categoryName from what the engine learned,
     * given userDict and the current context. handleBackspace passes 2 for a dropped batch word
     * and revertLastCommit passes 3.
     */
    void unlearnWord(String userDict, String categoryName, int action) {
        if (action != 1) {
            SuggestionResult result = suggestionEngine.buildResult(
                    inputState.composer, lastCommit, inputState.connection);
            suggestionEngine.removeLearnedWord(userDict, result, categoryName);
        }
    }

    void commitWithCorrection(String text) {
        commitCorrection(text, true);
    }

    /**
     * Commits the pending auto-correction when preference is true and one exists, else the typed
     * word, with separator code 2. When the two differ, the editor receives a CorrectionInfo. For
     * a typed "teh" corrected to "the" with cursorEnd 10, the reported offset is 7.
     */
    void commitCorrection(String after, boolean preference) {
        final String beforeCorrection = inputState.composer.getAutoCorrectionOrNull();
        final String before = inputState.composer.getTypedWord();
        String userDict = preference && beforeCorrection != null ? beforeCorrection : before;
        inputChanged = true;

        commitWord(userDict, 2, after);
        refreshInputState();

        if (!TextUtils.equals(before, userDict)) {
            InputStats.onAutoCorrection();
            inputState.connection.commitCorrection(new CorrectionInfo(
                    inputState.cursorEnd - before.length(), before, userDict));
        }
    }

    /**
     * Removes the first entry whose referent is listener; removing inside the loop is allowed
     * because iteration runs over a snapshot of the list.
     */
    void removeListener(KeyboardActionListener listener) {
        for (WeakReference ref : listeners) {
            if (ref.get() == listener) {
                listeners.remove(ref);
                break;
            }
        }
    }

    /**
     * Enter with code 10: an action id of 256 performs the editor's own actionId, and any id other
     * than 1 performs that action and posts a composition-end notice to listeners. Id 1, or any
     * other key code, is typed through handleInputEvent, which writes a newline or the key's
     * character.
     */
    void handleEnter(InputEvent event) {
        if (event.code == 10) {
            final EditorInfo editorInfo = inputState.service
                    .getCurrentInputEditorInfo();
            final int actionId = InputTypeUtils.getImeOptionsActionId(editorInfo);
            if (256 == actionId) {
                inputState.connection.performEditorAction(editorInfo.actionId);
            } else if (1 != actionId) {
                inputState.connection.performEditorAction(actionId);
                MessageSender.sendMessage(uiHandler, 2011);
            } else {
                handleInputEvent(event);
            }
        } else {
            handleInputEvent(event);
        }
    }

    /**
     * Checks whether the current language is written without spaces between words.
     */
    public void updateNoSpaceLanguage() {
        // Matches the current subtype locale exactly against the list, so "th" matches but "th_TH"
        // does not; with no subtype, the flag becomes false.
        if (noSpaceLanguages == null) {
            String languages = "th,lo_LA";
            noSpaceLanguages = languages.split(",");
        }

        InputSubtype subtype = LanguageDataManager.getInstance().getCurrentSubtype();
        if (subtype != null) {
            String locale = subtype.getLocale();
            for (String language : noSpaceLanguages) {
                if (TextUtils.equals(language, locale)) {
                    noSpaceLanguage = true;
                    return;
                }
            }
        }

        noSpaceLanguage = false;
    }

    /**
     * Starts a fresh composition at pos. Emptying lastCommit stops a following backspace from
     * reverting an older commit. The connection is told whether a word was composing before the
     * reset.
     */
    void resetAtCursor(int pos) {
        final boolean isComposingWord = inputState.composer.isComposingWord();

        inputState.composer.reset();
        lastCommit = LastComposedWord.EMPTY;
        inputState.connection.startComposing(pos, isComposingWord);
    }

    /**
     * Runs before each event. A backspace run survives only while presses come within 200 ms:
     * presses at 0, 150 and 400 ms reset the count on the third. Any non-space event disables the
     * double-space period, and any non-backspace forgets revertableWord.
     */
    void updateEventTiming(final InputEvent event) {
        long now = SystemClock.uptimeMillis();
        if (event.keyCode != -5 || now - lastBackspaceTime > 200) {
            consecutiveBackspaces = 0;
        }

        lastBackspaceTime = now;

        if (event.code != 32) {
            lastSpaceTimestamp = 0;
        }

        if (event.keyCode != -5) {
            revertableWord = null;
        }

        if (!inputState.composer.isComposingWord()) {
            wasAutoCommitted = false;
        }
        keyEventPending = true;
    }

    /**
     * Maps the keyboard's id mode to a caps mode: no keyboard gives 0, modes 3 and 4 give 3, mode
     * 1 gives 1, and other modes give 0. Mode 2 depends on the text input mode: bit 0x1000 set
     * gives 7, other non-zero values give 5, and zero gives 0.
     */
    int getCapsMode() {
        int keyboardMode = 1;
        if (keyboard == null) {
            keyboardMode = 0;
        } else {
            int type = keyboard.id.mode;
            if (type == 3 || type == 4) {
                keyboardMode = 3;
            } else if (type == 2) {
                keyboardMode = 5;
            } else if (type != 1) {
                keyboardMode = 0;
            }
        }
        if (keyboardMode == 5) {
            int mode = inputState.getTextInputMode();
            if ((mode & 0x1000) != 0) {
                keyboardMode = 7;
            } else if (mode != 0) {
                keyboardMode = 5;
            } else {
                keyboardMode = 0;
            }
        }
        return keyboardMode;
    }

    void commitPendingEvent(InputEvent event) {
        // A pending event with any key code other than -1, -2 or -3 deactivates the last commit.
        if (keyEventPending && event.keyCode != -1 && event.keyCode != -2 && event.keyCode != -3) {
            lastCommit.deactivate();
        }
    }

    void requestSpanSuggestions() {
        MessageSender.sendMessageWithDelay(uiHandler, 2005);
    }

    void requestCursorUpdate() {
        MessageSender.sendMessageWithDelay(uiHandler, 2009);
    }

    /**
     * Bumping the sequence first makes any result still in flight stale, and clearing the
     * auto-correction keeps an old correction from being committed before the new list arrives.
     */
    void updateSuggestions() {
        nextSequence();
        inputState.composer.setAutoCorrection(null);
        MessageSender.sendMessageWithDelay(workerHandler, 1000);
    }

    /**
     * Called after most edits: feeds the Chinese reading engine, posts a shift/cursor update, then
     * requests fresh suggestions.
     */
    void refreshInputState() {
        composeReading();
        requestCursorUpdate();
        updateSuggestions();
    }

    private void composeReading() {
        if (BoardManager.isLanguage("zh_TW")) {
            // The Chinese engine composes with the reading of the Zhuyin typed. The readings are
            // loaded at an input start in zh_TW; the language may have changed since.
            ZhuyinMappingConverter.ensureLoaded(inputState.service);
            PinyinEngine.getInstance().compose(ZhuyinMappingConverter.convertText(
                    inputState.composer.getTypedWord(), null));
        }
    }
}

/*
 * Singleton that sits between the input method service and the editor. It runs key events and text
 * commits through an InputLogic inside batch edits, tracks the selection and the phantom-space
 * state, and owns the dictionaries and the suggestion engine. initialize must run before anything
 * that touches the connection or the logic. With learning enabled it also starts a worker
 * HandlerThread: phone or mail field text is posted to it when input finishes, and dictionary
 * flushes are queued to it. onDestroy stops that thread.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.dictionary.internal.UserDictionary;
import com.android.inputmethod.core.dictionary.internal.telmail.TelMailDictionary;
import com.android.inputmethod.core.engine.LanguageUtils;
import com.android.inputmethod.core.engine.SessionInfo;
import com.android.inputmethod.core.engine.SuggestionEngine;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.latin.LastComposedWord;
import com.android.inputmethod.latin.LocaleManager;
import com.android.inputmethod.latin.SuggestionRequest;
import com.android.inputmethod.latin.SuggestionSession;
import com.android.inputmethod.latin.TimingLogger;
import com.android.inputmethod.latin.analysis.SuggestionLogger;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.common.config.FeatureFlags;
import com.bralerix.helper2.Logger;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.log.RnnTrace;

import java.util.Locale;

public class InputManager {
  /**
   * Created eagerly, so it exists before initialize; calls that reach connection, inputLogic or
   * dictionaries before then throw NullPointerException.
   */
  private static InputManager sInstance = new InputManager();
  private InputLogic inputLogic;
  InputMethodService service;
  /**
   * Every edit goes through this wrapper, while the long text reads below go straight to its
   * underlying InputConnection.
   */
  InputConnectionWrapper connection;
  SuggestionSession composer;
  /**
   * PHANTOM means a space is owed: commitText and an auto commit write it through commitAutoSpace
   * before their own text. Commits, external cursor moves and reset set it back to NONE.
   */
  PhantomSpaceState spaceState;
  /**
   * reset sets this to SuggestedWords.EMPTY; onSuggestionsUpdated reads its auto-commit candidate
   * and sequence number.
   */
  SuggestedWords lastSuggestion;
  private SuggestionEngine suggestionEngine;
  private DictionarySource dictionaries;
  private HandlerThread workerThread;
  private DictionaryHandler workerHandler;
  /**
   * Filled on the first isSpaceless call and reused afterwards.
   */
  private String[] spacelessLocales;
  /**
   * Set by onTextInput and cleared by finishPendingCommit. While it is set, every suggestion
   * update is forwarded to requestSuggestions with the current commitCount.
   */
  private boolean hasPendingCommit;
  /**
   * Whether the current input view was started again for the same editor.
   */
  private boolean restarting;
  /**
   * Starts at 1 and only grows. A candidate auto-commits only when lastSuggestion.sequenceNumber
   * is at least this value. For example, after one auto commit the count is 2, so a result
   * numbered 1 is no longer committed.
   */
  private int commitCount = 1;
  /**
   * Last known selection bounds, -1 until the first update. setCursorMoved compares new positions
   * against them.
   */
  int cursorStart = -1;
  int cursorEnd = -1;

  private InputManager() {

  }

  /**
   * Does nothing unless learning is on, the field has text, and it is a phone or mail field. A
   * field that tests as both is queued as "phone". Without a worker handler the text is dropped.
   */
  private void learnContactInfo() {
    if (FeatureFlags.ENABLE_LEARNING) {
      String text = getTextAll();
      if (!TextUtils.isEmpty(text)) {
        text = text.toString();
        boolean isMailInput = InputTypeUtils.isMailInput();
        boolean isPhoneInput = InputTypeUtils.isPhoneInput();
        if (isMailInput || isPhoneInput) {
          String dictName = isPhoneInput ? "phone" : "mail";
          postDictionaryUpdate(text, dictName);
        }
      }
    }
  }

  /**
   * Queued flushes are removed first, so repeated calls leave at most one flush waiting on the
   * worker.
   */
  private void flushDictionaries() {
    if (workerHandler != null) {
      workerHandler.removeMessages(DictionaryHandler.TYPE_DICTIONARY_FLUSH);
      workerHandler.obtainMessage(DictionaryHandler.TYPE_DICTIONARY_FLUSH).sendToTarget();
    }
  }

  public static InputManager getInstance() {
    return sInstance;
  }

  /**
   * The DictionaryUpdate travels in message.obj, and the handler casts it back on the worker
   * thread.
   */
  private void postDictionaryUpdate(String input, String type) {
    if (workerHandler != null) {
      workerHandler.obtainMessage(DictionaryHandler.TYPE_DICTIONARY_UPDATE,
          new DictionaryUpdate(input, type)).sendToTarget();

    }
  }

  /**
   * Runs on the worker thread. Only the learning wrapper accepts user words; any other engine
   * ignores the update.
   */
  private void updateDictionary(String input, String type) {
    if (suggestionEngine instanceof LearningSuggestionEngine) {
      ((LearningSuggestionEngine) suggestionEngine).addUserWord(input, type);
    }
  }

  /**
   * The LearningSuggestionEngine wrapper exists only when the flag is on, so
   * keepsSuggestionSession and updateDictionary follow the same flag.
   */
  private SuggestionEngine createSuggestionEngine() {
    SuggestionEngine engine = LanguageUtils.createEngine(service, dictionaries);
    if (FeatureFlags.ENABLE_LEARNING) {
      engine = new LearningSuggestionEngine(dictionaries, engine);
    }
    return engine;
  }

  /**
   * The result is the text before the cursor, then the selection, then the text after it. The
   * selection is read only when no EditorInfo is given or its initial selection is a non-empty
   * range.
   */
  public synchronized String getFullText(EditorInfo editorInfo) {
    StringBuilder textBuilder = new StringBuilder();
    // This read is capped at 1024 characters, while the text after the cursor uses 16384. In a
    // long field the result can therefore lack the start of the text.
    String beforeSeq = getTextBeforeCursor2();
    Logger.info("InputManager",
        "getTextAllWithEditorInfo beforeString length [" + beforeSeq.length() + "]");
    if (!TextUtils.isEmpty(beforeSeq)) {
      textBuilder.append(beforeSeq);
    }
    CharSequence selection = null;
    if (editorInfo == null || editorInfo.initialSelStart != editorInfo.initialSelEnd) {
      selection = connection.getSelectedText(0);
    }
    if (!TextUtils.isEmpty(selection)) {
      textBuilder.append(selection);
    }
    String afterString = getLongTextAfterCursor();
    if (!TextUtils.isEmpty(afterString)) {
      textBuilder.append(afterString);
    }
    return textBuilder.toString();
  }

  /**
   * Both events share `now` as their down time, while the up event gets a fresh event time. The
   * flags mark them as coming from the soft keyboard and ask the editor not to leave touch mode.
   */
  public void sendKeyPress(int keyCode) {
    long now = SystemClock.uptimeMillis();
    connection.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0,
        KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    connection.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), now, KeyEvent.ACTION_UP,
        keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
  }

  /**
   * Order matters here: the engine is built from dictionaries, and InputLogic receives that
   * engine. The worker thread exists only when learning is on.
   */
  public void initialize(InputMethodService service) {
    this.service = service;
    this.connection = new InputConnectionWrapper(service);
    this.composer = new SuggestionSession();
    this.dictionaries = new DictionarySource(this.service);
    this.suggestionEngine = createSuggestionEngine();
    this.inputLogic = new InputLogic(this, suggestionEngine);
    if (FeatureFlags.ENABLE_LEARNING) {
      workerThread = new HandlerThread("input-manager-worker");
      workerThread.start();
      workerHandler = new DictionaryHandler(workerThread.getLooper());
    }
  }

  /**
   * Under gesture space awareness, a candidate allowed to auto-commit is split at its first space
   * into at most two parts. The request is shifted by secondWordIndex, any owed space is written,
   * and only the first part is committed. For example, "good morning" commits "good" and leaves a
   * phantom space before the next word. Caps mode is then refreshed for that next word.
   */
  public void onSuggestionsUpdated(SuggestionRequest session) {
    final KeyboardSettings setting =
        (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    if (setting.isGestureSpaceAware()) {
      // Commit the first word of the candidate when its source allows auto commit
      final SuggestedWords.SuggestedWord candidate = lastSuggestion.getAutoCommitCandidate();
      if (candidate != null && lastSuggestion.sequenceNumber >= commitCount
          && candidate.source.shouldAutoCommit(candidate)) {
        final String[] commitParts = candidate.word.split(" ", 2);
        session.shift(candidate.secondWordIndex);
        inputLogic.commitAutoSpace();
        connection.commitText(commitParts[0], 0);
        spaceState = PhantomSpaceState.PHANTOM;
        inputLogic.refreshInputState();
        composer.setCapitalizedMode(inputLogic.getCapsMode());
        commitCount++;
      }
    }
    if (hasPendingCommit) {
      inputLogic.requestSuggestions(session, commitCount);
    }
  }

  public void setUpdateListener(KeyboardActionListener listener) {
    inputLogic.addListener(listener);
  }

  /**
   * The event timing is recorded first. The edit runs in one batch, so the editor sees a single
   * change: down events go to handleKeyEvent and all others to handleEnter. commitPendingEvent
   * runs only after the batch closes.
   */
  public void handleInputEvent(InputEvent event) {
    long startTime = SystemClock.elapsedRealtime();
    inputLogic.updateEventTiming(event);
    final InputConnectionWrapper connection = this.connection;
    connection.beginBatchEdit();
    if (event.isDownEvent()) {
      inputLogic.handleKeyEvent(event);
    } else {
      inputLogic.handleEnter(event);
    }
    connection.endBatchEdit();
    inputLogic.commitPendingEvent(event);
    TimingLogger.logTiming(!event.isDownEvent(), event.timestamp, startTime);
  }

  public void setKeyboard(Keyboard keyboardWindow) {
    inputLogic.keyboard = keyboardWindow;
  }

  /**
   * The dictionary is looked up by text. A phone or mail dictionary drops the entry named by type,
   * and any other dictionary goes through the engine. A null lookup changes nothing.
   */
  public void addWord(String text, String type) {
    DictionaryBase dictionary = dictionaries.getDictionary(text);
    if (dictionary instanceof TelMailDictionary) {
      ((TelMailDictionary) dictionary).removeWord(type);
    } else if (dictionary != null) {
      // A word learned from text fields is forgotten.
      suggestionEngine.removeLearnedWord("", null, type);
    }
  }

  /**
   * A composing word is first committed through commitCorrection. Without one, the composer is
   * cleared and lastCommit emptied, so a later revert has nothing to undo. Any owed space is
   * written before the text, all in one batch. The committed word then becomes revertableWord, and
   * suggestions are refreshed.
   */
  public void commitText(String text, boolean customCommit) {
    final String wordToCommit = InputEvent.ofText(text, -4).getText().toString();
    final InputConnectionWrapper connection = this.connection;
    connection.beginBatchEdit();
    if (composer.isComposingWord()) {
      SuggestionLogger.getInstance()
          .logEvent(false, composer, lastSuggestion, 6);
      inputLogic.commitCorrection(wordToCommit, customCommit);
    } else {
      composer.reset();
      inputLogic.lastCommit = LastComposedWord.EMPTY;
    }
    if (spaceState == PhantomSpaceState.PHANTOM) {
      inputLogic.commitAutoSpace();
    }
    connection.commitText(wordToCommit, 1);
    connection.endBatchEdit();
    spaceState = PhantomSpaceState.NONE;
    inputLogic.revertableWord = wordToCommit;
    inputLogic.updateSuggestions();
    Logger.debug("commitText: length " + (text != null ? text.length() : 0));
  }

  public void setLanguage(Locale locale, SessionInfo info) {
    // The comparison must come before updateLocale, because afterwards getLocale already returns
    // the new locale.
    boolean changed = !locale.equals(dictionaries.getLocale());
    dictionaries.updateLocale(locale, info);
    if (changed) {
      // Another language may take another engine, such as transliteration.
      reloadSuggestionEngine();
    } else {
      suggestionEngine.load(locale, info);
    }
  }

  /**
   * Returns true only when the move is treated as external. Any jump there clears the phantom
   * space. The caret is reset when the selection changed and either a range is involved or the
   * composer rejects the offset; otherwise composing restarts at start. Example: old 5,5, new 7,7
   * while composing gives diff 2. Composing continues at 7 if isValidDelta(2) holds, and is reset
   * at 7 if not.
   */
  public boolean setCursorMoved(int start, int end) {
    boolean needRefreshed = true;
    final CharSequence lastText = this.connection.getInputConnection().getTextBeforeCursor(1024,
        0);
    // The raw connection's 1024 characters before the cursor are compared with the wrapper's. On a
    // mismatch, composing is reset at the length of the raw text.
    if (!TextUtils.equals(lastText, this.connection.getTextBeforeCursor(1024, 0))) {
      int length = lastText == null ? 0 : lastText.length();
      inputLogic.resetAtCursor(length);
      inputLogic.updateSuggestions();
      inputLogic.refreshInputState();
    }
    // inputChanged marks a move caused by this keyboard's own edit. Such a move, or a move the
    // wrapper finds consistent, only updates the stored positions.
    if (!inputLogic.inputChanged && !this.connection.isCursorMoveConsistent(this.cursorStart, start)) {
      spaceState = PhantomSpaceState.NONE;
      boolean selectCursorMoved =
          cursorStart != start || cursorEnd != end || !composer.isComposingWord();
      boolean composingCursorMoved = cursorStart != cursorEnd || start != end;
      int diff = start - this.cursorStart;
      if (selectCursorMoved && (composingCursorMoved || !composer.isValidDelta(diff))) {
        inputLogic.resetAtCursor(start);
      } else {
        connection.startComposing(start, false);
      }
      inputLogic.inputChanged = false;
      this.cursorStart = start;
      this.cursorEnd = end;
      inputLogic.refreshInputState();
    } else {
      inputLogic.inputChanged = false;
      this.cursorStart = start;
      this.cursorEnd = end;
      needRefreshed = false;
    }
    return needRefreshed;
  }

  /**
   * The argument is lower-cased and compared with whole entries only. So "zh_CN" matches, but
   * "zh_HK" and "zh" do not.
   */
  public boolean isSpaceless(String currentLocaleString) {
    if (spacelessLocales == null) {
      spacelessLocales = "vi,th,myz,lo_LA,my_MM,bn,zh_CN,zh_TW,hi,hi_HINGLISH,mr,ne,brx,doi,ks,sa,sat"
          .toLowerCase().split(",");
    }
    currentLocaleString = currentLocaleString.toLowerCase();
    for (String localeString : spacelessLocales) {
      if (TextUtils.equals(localeString, currentLocaleString)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does nothing before initialize. The old engine is closed before its replacement is built and
   * loaded with the current locale. The new engine is then handed to inputLogic, so it stops using
   * the closed one.
   */
  public void reloadSuggestionEngine() {
    if (this.dictionaries != null) {
      if (suggestionEngine != null) {
        suggestionEngine.close();
      }
      this.suggestionEngine = createSuggestionEngine();
      this.suggestionEngine.load(dictionaries.getLocale(), dictionaries.getDictInfo());
      inputLogic.setSuggestionEngine(this.suggestionEngine);
    }
  }

  public void setCursorPosition(int start, int end) {
    this.cursorStart = start;
    this.cursorEnd = end;
  }

  /**
   * Requests with -1 instead of commitCount, then raises the counter. Results numbered below the
   * new count no longer qualify for auto commit.
   */
  public void finishPendingCommit(SuggestionRequest session) {
    if (hasPendingCommit) {
      inputLogic.requestSuggestions(session, -1);
      hasPendingCommit = false;
      commitCount++;
    }
  }

  public void removeUpdateListener(KeyboardActionListener listener) {
    inputLogic.removeListener(listener);
  }

  public void commitWord(String word) {
    commitText(word, true);
  }

  /**
   * Composing is reset at the last stored cursorStart, so the reset follows whatever
   * setCursorMoved or setCursorPosition recorded last.
   */
  public void reset() {
    inputLogic.restartInput();
    inputLogic.updateNoSpaceLanguage();
    inputLogic.resetAtCursor(cursorStart);
    spaceState = PhantomSpaceState.NONE;
    lastSuggestion = SuggestedWords.EMPTY;
  }

  /**
   * Writes straight to the editor, leaving the composer and the phantom space untouched.
   */
  public void sendText(String text) {
    connection.commitText(text, 1);
  }

  public DictionaryBase getDictionary(String word) {
    return dictionaries.getDictionary(word);
  }

  /**
   * The composing text is finished first, so the editor keeps it as plain text. getTextAll then
   * reads the whole field for learning.
   */
  public void onFinishInput() {
    if (this.composer.isComposingWord()) {
      this.connection.finishComposingText();
    }
    this.composer.reset();
    this.inputLogic.lastCommit = LastComposedWord.EMPTY;
    learnContactInfo();
  }

  public void flushIfNeeded() {
    if (FeatureFlags.ENABLE_LEARNING) {
      flushDictionaries();
    }
  }

  /**
   * Unlike flushIfNeeded, the dictionaries are flushed on the calling thread rather than on the
   * worker.
   */
  public void releaseResources() {
    this.suggestionEngine.close();
    this.dictionaries.flush();
  }

  public SuggestionEngine getSuggestionEngine() {
    return this.suggestionEngine;
  }

  /**
   * A composing word at its start is unlearned in auto-space languages and then reset. Otherwise a
   * word of one character is committed with correction, and a longer one is committed as typed.
   * inputChanged is set so that setCursorMoved treats the resulting cursor update as its own. Caps
   * mode is read after the batch closes.
   */
  public void onTextInput() {
    hasPendingCommit = true;
    connection.beginBatchEdit();
    if (composer.isComposingWord()) {
      final int composingSize = composer.size();
      if (composer.isAtStart()) {
        if (LanguageUtils.isAutoSpaceLanguage()) {
          inputLogic.unlearnWord("", composer.getTypedWord(), 1);
        }
        inputLogic.resetAtCursor(cursorStart);
      } else {
        if (composingSize <= 1) {
          SuggestionLogger.getInstance()
              .logEvent(false, composer, lastSuggestion, 5);
          inputLogic.commitWithCorrection("");
        } else {
          SuggestionLogger.getInstance()
              .logEvent(0, false, composer, lastSuggestion, 5);
          inputLogic.commitComposingText("");
        }
      }
      inputLogic.inputChanged = true;
    }
    final int prevCode = connection.getCodePointBeforeCursor();
    final KeyboardSettings setting =
        (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    // A phantom space is owed after a letter, a digit, or a symbol the settings want followed by a
    // space.
    if (Character.isLetterOrDigit(prevCode) || setting.isSymbolFollowedBySpace(prevCode)) {
      spaceState = PhantomSpaceState.PHANTOM;
    }
    connection.endBatchEdit();
    composer.setCapitalizedMode(this.inputLogic.getCapsMode());
    RnnTrace.flushTrace();
  }

  /**
   * Differs from onStartInputRestart only in the restarting flag.
   */
  public void onStartInputView() {
    restarting = false;
    this.inputLogic.requestSpanSuggestions();
    this.inputLogic.requestCursorUpdate();
  }

  public void onStartInputRestart() {
    restarting = true;
    this.inputLogic.requestSpanSuggestions();
    this.inputLogic.requestCursorUpdate();
  }

  boolean isRestarting() {
    return restarting;
  }

  /**
   * The recapitalization mode of the selection, or -1 when none is going on.
   */
  int getRecapitalizeState() {
    return inputLogic.recapitalizeStatus.isStarted()
        ? inputLogic.recapitalizeStatus.getCurrentMode() : -1;
  }

  /**
   * The phone and mail suggestions are built from the whole text of the field, so picking one
   * replaces the field's text. Only an engine that suggests from the composing word keeps it.
   */
  boolean keepsSuggestionSession() {
    return !(suggestionEngine instanceof LearningSuggestionEngine);
  }

  /**
   * Returns 0 (no caps) for spaceless locales when that check is on, for any locale string
   * starting with "zh", and when auto-cap is off. Otherwise the connection computes the mode, told
   * whether a phantom space is pending. It also returns 0 when there is no editor info.
   */
  public int getTextInputMode() {
    final KeyboardSettings setting =
        (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    final String localeString = LocaleManager.getInstance().getCurrentLocale().toString();
    int inputMode = 0;
    if ((FeatureFlags.CHECK_SPACELESS_LOCALES && isSpaceless(localeString))
        || localeString.startsWith("zh") || !setting.isAutoCap()) {
      return inputMode;
    }
    final EditorInfo info = this.service.getCurrentInputEditorInfo();
    if (info != null) {
      inputMode = this.connection.getCapsMode(info.inputType,
          PhantomSpaceState.PHANTOM == this.spaceState);
    }
    return inputMode;
  }

  /**
   * The auto-correct index is returned only when the composer's cursor matches the stored
   * selection; otherwise -1.
   */
  public int getAutoCorrectIndex() {
    if (this.composer.hasSuggestion() && this.composer.isCursorAt(
        this.cursorStart, this.cursorEnd)) {
      return this.composer.getAutoCorrectIndex();
    }
    return -1;
  }

  public synchronized String getTextBeforeCursor2() {
    CharSequence before = connection.getTextBeforeCursor(1024, 0);
    return before != null ? before.toString() : "";
  }

  /**
   * Reads the raw InputConnection with a limit of 16384 characters. Returns "" when there is no
   * connection or the read returns null.
   */
  public synchronized String getLongTextBeforeCursor() {
    String beforeString = "";
    InputConnection inputConnection = getConnectionWrapper().getInputConnection();
    if (inputConnection != null) {
      CharSequence charSequence = inputConnection.getTextBeforeCursor(16384, 0);
      if (charSequence != null) {
        beforeString = charSequence.toString();
      }
    }
    return beforeString;
  }

  public synchronized String getComposingText() {
    CharSequence composingSeq = connection.getComposingText();
    return composingSeq != null ? composingSeq.toString() : "";
  }

  public synchronized String getLongTextAfterCursor() {
    String afterString = "";
    InputConnection inputConnection = getConnectionWrapper().getInputConnection();
    if (inputConnection != null) {
      CharSequence charSequence = inputConnection.getTextAfterCursor(16384, 0);
      if (charSequence != null) {
        afterString = charSequence.toString();
      }
    }
    return afterString;
  }

  /**
   * Unlike getFullText, the text before the cursor uses the 16384 limit, and the selection is
   * always requested.
   */
  public synchronized String getSurroundingText() {
    InputConnection inputConnection = getConnectionWrapper().getInputConnection();
    if (inputConnection == null) {
      return "";
    }
    StringBuilder stringBuilder = new StringBuilder();
    String beforeString = getLongTextBeforeCursor();
    if (!TextUtils.isEmpty(beforeString)) {
      stringBuilder.append(beforeString);
    }
    CharSequence charSequence = inputConnection.getSelectedText(0);
    if (!TextUtils.isEmpty(charSequence)) {
      stringBuilder.append(charSequence);
    }
    String afterString = getLongTextAfterCursor();
    if (!TextUtils.isEmpty(afterString)) {
      stringBuilder.append(afterString);
    }
    return stringBuilder.toString();
  }

  /**
   * With no EditorInfo, getFullText always asks for the selected text.
   */
  public String getTextAll() {
    return getFullText(null);
  }

  public SuggestedWords getLastSuggestion() {
    return lastSuggestion;
  }

  public boolean isInBatch() {
    return inputLogic.wasAutoCommitted;
  }

  public InputConnectionWrapper getConnectionWrapper() {
    return connection;
  }

  public KeyboardState getKeyboardState() {
    return inputLogic.keyboardListener;
  }

  public void resetKeyboard() {
    inputLogic.requestReset();
  }

  /**
   * Null-checked, so it can be called before initialize.
   */
  public boolean isComposing() {
    return this.composer != null && this.composer.isComposingWord();
  }

  /**
   * quitSafely still delivers the messages already due, such as a queued flush. Nulling the
   * handler turns later posts and flushes into no-ops.
   */
  public void onDestroy() {
    if (this.inputLogic != null) {
      this.inputLogic.release();
    }
    if (workerThread != null) {
      workerThread.quitSafely();
      workerThread = null;
      workerHandler = null;
    }
  }

  /**
   * Payload of a TYPE_DICTIONARY_UPDATE message: the field text and the dictionary name, "phone"
   * or "mail".
   */
  class DictionaryUpdate {
    String dictType;
    String text;

    DictionaryUpdate(String text, String dictType) {
      this.dictType = dictType;
      this.text = text;
    }
  }

  /**
   * Runs on the worker thread's looper. A flush writes the phone, mail and learned words. Any
   * exception from a write, including a failed cast, ends the flush without reaching the
   * worker.
   */
  class DictionaryHandler extends Handler {
    /**
     * Values of Message.what. A single looper handles these messages in the order they were
     * posted, so updates and flushes never overlap.
     */
    public static final int TYPE_DICTIONARY_FLUSH = 0;
    public static final int TYPE_DICTIONARY_UPDATE = 1;

    DictionaryHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case TYPE_DICTIONARY_FLUSH:
          try {
            ((TelMailDictionary) getDictionary("phone")).writeDictionary();
            ((TelMailDictionary) getDictionary("mail")).writeDictionary();
            ((UserDictionary) getDictionary(DictionarySource.TYPE_USER)).flush();
          } catch (Exception e) {

          }
          break;
        // The payload is cast back to the object built by postDictionaryUpdate, and the text is
        // applied on this thread.
        case TYPE_DICTIONARY_UPDATE:
          DictionaryUpdate update = (DictionaryUpdate) message.obj;
          updateDictionary(update.text, update.dictType);
          break;
      }
      super.handleMessage(message);
    }
  }
}

/*
 * Builds and holds the emoji keyboard's pages: a recents page followed by one page per emoji
 * category, with parallel lists of page sizes and category ids. reload() clears the loaded flag
 * and posts reloadEmojis() to the handler made in init(). reloadEmojis() reads each category's
 * string array into EmojiKeys, picks drawable icons for the chosen emoji style, rebuilds the
 * recents from the saved setting, and then notifies listeners on the main handler. addRecent keeps
 * a most-recent-first deque of at most 28 keys and saves it. isEmoji checks text against a lazily
 * built set of page labels and skin-tone variants.
 */
package com.bralerix.inputmethod.keyboard.panel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.android.inputmethod.latin.EmojiResourceNames;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.KeyStringUtils;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.talkback.TalkBackLabelProvider;
import com.bralerix.application.AppContext;
import com.bralerix.font.FontManager;
import com.bralerix.helper2.Logger2;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.internal.KeyCodeUtils;
import com.bralerix.utils.DeviceUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EmojiPanel implements KeyboardSettingsApi {

    private boolean useDrawableFallback = false;

    /**
     * Indexed by the category number that loadCategory receives. Slot 0 holds the recents array,
     * but recents are built by buildRecentList instead, and the slots holding 0 are never passed
     * to addCategory. Index 17, the emoticons array, is the category that createEmojiKey treats as
     * plain text.
     */
    private static final int[] CATEGORY_RES_IDS = {
            R.array.emoji_recents,

            R.array.emoji_faces,
            R.array.emoji_nature,
            0,
            0,
            R.array.emoji_places,
            R.array.emoji_objects,
            R.array.emoji_symbols,
            0,

            R.array.emoji_eight_smiley_people,
            R.array.emoji_eight_animals_nature,
            R.array.emoji_eight_food_drink,
            R.array.emoji_eight_activity,
            R.array.emoji_eight_travel_places,
            R.array.emoji_eight_objects,
            R.array.emoji_eight_symbols,
            R.array.emoji_eight_flags,
            R.array.emoji_emoticons,

            R.array.emoji_font,
    };

    /**
     * After a reload, index 0 is the recents page and the rest follow the order in which
     * addCategory added them.
     */
    private List<List<EmojiKey>> pages = new ArrayList<>(); //Store all the emoji keys
    private ArrayDeque<EmojiKey> recentEmojis = CollectionUtils.newArrayDeque(); //List of recently used emojis
    /**
     * groupSizes.get(i) and groupIds.get(i) describe pages.get(i). The recents size and id 0 are
     * inserted at the front of both.
     */
    private List<Integer> groupSizes = new ArrayList<>();
    private List<Integer> groupIds = new ArrayList<>();
    /**
     * Cleared by reload() before the rebuild is posted, and set once reloadEmojis() has refilled
     * the lists.
     */
    private boolean loaded = false;

    private Handler handler;
    private TalkBackLabelProvider talkbackHelper; // Delegate talkback helper
    private boolean talkbackApplied; // Whether talkback labels were already applied

    private OnLoadListener panelListener;
    private OnChangeListener changeListener;

    /**
     * Used as a set, since every value is 0: the labels of text-coded keys plus skin-tone
     * combinations, built on the first isEmoji call.
     */
    private Map<String, Integer> recognizedEmojis;
    /**
     * Set by addRecent. The next completed reloadEmojis uses it to call changeListener once, then
     * clears it.
     */
    private boolean pendingNotify = false;

    @Override
    public void init() {
        loaded = false;
        useDrawableFallback = DeviceUtils.useDrawableEmoji();
        // A Handler made with no arguments binds to the calling thread's looper, so reloadEmojis
        // runs on whichever thread called init().
        handler = new Handler();
    }

    @Override
    public void loadSettings() {
        // do nothing
    }

    /**
     * If the pages are already loaded, the listener is called at once and then dropped. Otherwise
     * it stays set and is called after each completed reloadEmojis.
     */
    public void setOnLoadListener(OnLoadListener listener) {
        panelListener = listener;
        if (loaded && panelListener != null) {
            panelListener.onLoaded();
            panelListener = null;
        }
    }
    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    /**
     * For -4 keys the label is shown, unless KeyStringUtils says the output text should be shown
     * instead. Other keys return their output text. Every remaining case gives "", including a
     * null key and a -4 key with a null label.
     */
    public static String getKeyLabel(Key key) {
        if (key == null)
            return "";
        if (key.getCode() == -4) {
            if (key.getLabel() != null) {
                String label = key.getLabel();
                if (KeyStringUtils.shouldShowOutputText(key.getLabel())) {
                    label = key.getOutputText();
                }
                return label == null ? "" : label;
            }
        } else if (key.getOutputText() != null) {
            return key.getOutputText();
        }
        return "";
    }

    /**
     * Each array entry becomes a key. Entries that fail to parse, or that need a newer SDK, come
     * back null and are skipped. A non-empty page gets one extra blank key with count 0 at the
     * end, so a category with 30 usable entries yields 31 keys, and groupSizes records 31.
     */
    private List<EmojiKey> loadCategory(Resources res, Context context, int category) {
        List<EmojiKey> newPage = new ArrayList<>();
        String codes[] = res.getStringArray(CATEGORY_RES_IDS[category]);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] != null) {
                EmojiKey emojiKey = createEmojiKey(res, context, codes[i], i, category);
                if (emojiKey != null)
                    newPage.add(emojiKey);
            } else {
                String errorMsg = String.format((Locale) null, "array[i] is null in EmojiView.getKeyboard! %n i is %1$d", i);
                Logger2.logError(new Exception(errorMsg));
            }
        }
        if (newPage.size() != 0) {
            EmojiKey space = new EmojiKey(null, "", null, 0, 0, "", 0, 0, 0, 0, 0, 0,
                    null, -1);
            space.count = 0;
            newPage.add(space);
        }
        return newPage;
    }

    /**
     * Returns null when the code string fails to parse or when the device SDK is below the entry's
     * minimum. Category 17 entries are used verbatim as the label with code -4, and a space is
     * appended to the output. Other entries are parsed by KeyCodeUtils. When an emoji style other
     * than System is set, the icon is looked up by drawable resource name, through the context if
     * one is given, otherwise through EmojiData or the fixed package.
     */
    public EmojiKey createEmojiKey(Resources res, Context context, String keyCode, int index,
            int category) {

        int code;
        String curLabel = null;
        int icon = 0;
        String output = null;
        int minSdk = 0;
        int codePoint = -1;
        boolean isDrawableIcon = false;

        if (category == 17) {
            curLabel = keyCode;
            code = -4;
            output = keyCode + " ";
        } else {
            curLabel = KeyCodeUtils.parseLabel(keyCode, category);
            try {
                code = KeyCodeUtils.parseCode(keyCode, -4);
                output = KeyCodeUtils.parseOutput(keyCode);
            } catch (NumberFormatException e) {
                Logger2.logError("parseCode failed! codeString is: " + keyCode, e);
                return null;
            }
            minSdk = KeyCodeUtils.parseMinSdk(keyCode);
            codePoint = EmojiData.getIndex(code);
            KeyboardSettings setting = (KeyboardSettings)
                    ServiceLocator.getService(ServiceType.SERVICE_SETTING);
            if (setting.getEmojiStyle() != null
                    && !setting.getEmojiStyle().equals("System")) {
                // -4 marks an entry written as text rather than a single code. A '|' splits it
                // into a hex name and a second name, and each is tried in turn for a resource.
                if (code == -4) {
                    int i = keyCode.indexOf('|');
                    // i > 0 requires text before the bar; an entry that starts with '|' falls
                    // through to the base-name branch.
                    if (i > 0) {
                        String name = keyCode.substring(0, i);
                        String resName = EmojiResourceNames.forHexCode(name, setting.getEmojiStyle());

                        if (context != null && context.getResources() != null) {
                            icon = context.getResources().getIdentifier(resName,
                                    "drawable", context.getPackageName());
                            // getIdentifier returns 0 when no resource matches, so the name after
                            // the bar is tried next.
                            if (icon == 0) {
                                resName = EmojiResourceNames.forName(keyCode.substring(i + 1),
                                        setting.getEmojiStyle());
                                icon = context.getResources().getIdentifier(resName,
                                        "drawable", context.getPackageName());
                            }
                        } else {
                            // An index of -1 skips the EmojiData lookup; loadCategory always
                            // passes an index of 0 or more.
                            if (index != -1)
                                icon = EmojiData.getIconResId(Integer.parseInt(name, 16));

                            if (icon == 0)
                                icon = res.getIdentifier(resName,
                                        "drawable", "com.kikaoem.oppo.realme.qisiemoji.inputmethod");
                        }
                    } else {
                        String name = KeyCodeUtils.parseBaseName(keyCode);
                        String resName = EmojiResourceNames.forName(name, setting.getEmojiStyle());
                        if (context != null && context.getResources() != null) {
                            icon = context.getResources().getIdentifier(resName,
                                    "drawable", context.getPackageName());
                        } else {
                            if (index != -1)
                                icon = EmojiData.getIconResIdForName(name);

                            if (icon == 0)
                                icon = res.getIdentifier(resName,
                                        "drawable", "com.kikaoem.oppo.realme.qisiemoji.inputmethod");
                        }
                    }
                } else {
                    String resName = EmojiResourceNames.forCode(code, setting.getEmojiStyle());

                    if (context != null && context.getResources() != null) {
                        icon = context.getResources().getIdentifier(resName,
                                "drawable", context.getPackageName());
                    } else {
                        if (index != -1) {
                            icon = EmojiData.getIconResId(code);
                        }
                        if (icon == 0)
                            icon = res.getIdentifier(resName,
                                    "drawable", "com.kikaoem.oppo.realme.qisiemoji.inputmethod");
                    }

                }
                // With the Default style on a device that needs drawable emoji, the key is flagged
                // as a drawable icon and keeps whatever icon the lookup found.
                if (TextUtils.equals(setting.getEmojiStyle(), "Default")
                        && useDrawableFallback)
                    isDrawableIcon = true;
            } else {
                // With System style or no style, such devices still get the drawable flag, but
                // icon is reset to 0.
                if (useDrawableFallback) {
                    isDrawableIcon = true;
                    icon = 0;
                }
            }
        }
        // minSdk stays 0 for category 17, so those keys are never dropped here.
        if (Build.VERSION.SDK_INT < minSdk) {
            return null;
        }
        EmojiKey emojiKey = new EmojiKey(null, curLabel, null, icon, code, output,
                0, 0, 0, 0, 0, 0, res, codePoint, isDrawableIcon);

        if (FeatureFlags.TALKBACK_ENABLED) { // Add talkback description
            TalkBackLabelProvider helper = getTalkbackHelper();
            if (helper != null) {
                emojiKey.setLabel(helper.getEmojiDescription(emojiKey));
            }
        }
        return emojiKey;
    }

    /**
     * Matches the saved recents against the keys just loaded. Integer entries match by code,
     * skipping -13, and String entries match by label. The first match wins, and unmatched entries
     * are dropped. Only the first 28 saved entries are examined, so 40 saved entries give at most
     * 28 keys.
     */
    private List<EmojiKey> buildRecentList(List<EmojiKey> featuredKeys) {
        List<Object> recentKeys = KeyStringUtils.stringToList(
                KeyboardSettings.getEmojiRecentKeys());
        List<EmojiKey> recentReplacements = new ArrayList<>();
        for (int i = 0; i < 28 && i < recentKeys.size(); i++) {
            final Object recentKey = recentKeys.get(i);
            if (recentKey instanceof Integer) {
                final int recentCode = (int) recentKey;
                if (recentCode != -13) {
                    for (EmojiKey key : featuredKeys) {
                        if (key != null && key.getCode() == recentCode) {
                            recentReplacements.add(key);
                            break;
                        }
                    }
                }
            } else if (recentKey instanceof String) {
                String recentOutput = (String) recentKey;
                for (EmojiKey key : featuredKeys) {
                    if (key != null) {
                        if (recentOutput.equals(key.getLabel())) {
                            recentReplacements.add(key);
                            break;
                        }
                    }
                }
            }
        }
        return recentReplacements;
    }

    /**
     * An empty category adds nothing to any of the four lists, so they stay aligned index for
     * index.
     */
    private void addCategory(List<EmojiKey> allKeys, List<Integer> sizes, List<Integer> groupIds,
            List<List<EmojiKey>> items, Resources res, int category) {
        List<EmojiKey> keyList = loadCategory(res,
                ((KeyboardSettings)ServiceLocator.getService(
                        ServiceType.SERVICE_SETTING)).getContext(), category);
        if (keyList.size() > 0) {
            allKeys.addAll(keyList);
            items.add(keyList);
            sizes.add(keyList.size());
            groupIds.add(category);
        }
    }

    /**
     * Only the first call relabels keys; talkbackApplied is never reset, so pages rebuilt later
     * are not relabeled here.
     */
    private void applyTalkback(List<List<EmojiKey>> pages) {
        if (FeatureFlags.TALKBACK_ENABLED && !talkbackApplied) {
            talkbackApplied = true;
            TalkBackLabelProvider helper = getTalkbackHelper();
            for (List<EmojiKey> page : pages) {
                for (EmojiKey key : page) {
                    key.setLabel(helper.getEmojiDescription(key));
                }
            }
        }
    }

    private void reloadEmojis() {
        if (LatinIME.getInstance() == null || LatinIME.getInstance().getResources() == null)
            // No resources available; skip loading.
            return;
        final Resources res = LatinIME.getInstance().getResources();
        List<Integer> categorySizes = new ArrayList<>();
        List<Integer> categories = new ArrayList<>();
        ArrayList<List<EmojiKey>> categoryItems = new ArrayList<>();
        ArrayList<EmojiKey> featuredKeys = new ArrayList<>();
        // prepare() runs only for the Default style, while finish() below runs in every case.
        if("Default".equals(((KeyboardSettings) ServiceLocator.getService(
                ServiceType.SERVICE_SETTING)).getEmojiStyle())) {
            EmojiData.prepare();
        }
        // The device's emoji support decides which category set loads. The call order sets the
        // page order, so category 13 comes before 12 here.
        if (DeviceUtils.supportsEmojiEight()) {
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 9);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 10);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 11);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 13);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 12);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 14);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 15);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 16);
        } else {
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 1);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 6);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 2);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 5);
            addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 7);
        }
        // Category 17 is added last in both branches.
        addCategory(featuredKeys, categorySizes, categories, categoryItems, res, 17);

        EmojiData.finish();
        // Build emoji recents
        List<EmojiKey> recentKeys = buildRecentList(featuredKeys);
        // Recents go in at index 0 of the sizes and ids, with id 0, matching pages, where recents
        // are also added first.
        categorySizes.add(0, recentKeys.size());
        categories.add(0, 0);

        // The shared lists are cleared and refilled in place, so lists already handed out by
        // getPages, getGroupSizes and getGroupIds show the new contents.
        groupSizes.clear();
        groupIds.clear();
        recentEmojis.clear();
        recentEmojis.addAll(recentKeys);

        pages.clear();
        pages.add(recentKeys);
        pages.addAll(categoryItems);

        groupSizes.addAll(categorySizes);
        groupIds.addAll(categories);
        loaded = true;
        if (FeatureFlags.FONT_ENABLED) {
            FontManager.getInstance().preload();
        }
        // Listeners are called on the main handler rather than on the thread that ran the load.
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (panelListener != null) {
                    panelListener.onLoaded();
                }
                if (changeListener != null && pendingNotify) {
                    changeListener.onChanged();
                    pendingNotify = false;
                }
            }
        });
    }

    /**
     * isLoaded() returns false from here until the posted rebuild finishes. If resources are
     * missing when it runs, it stays false.
     */
    public void reload() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadEmojis();
            }
        });
    }

    /**
     * The label is saved when present, otherwise the code. buildRecentList later reads these back
     * as String and Integer entries.
     */
    private void saveRecents() {
        ArrayList<Object> recentCodeStrings = CollectionUtils.newArrayList();
        for (Key key : recentEmojis) {
            if (key != null) {
                if (key.getLabel() != null) {
                    recentCodeStrings.add(key.getLabel());
                } else {
                    recentCodeStrings.add(key.getCode());
                }
            }
        }
        KeyboardSettings.setEmojiRecentKeys(KeyStringUtils.listToString(recentCodeStrings));
    }

    // Properties getter

    public List<List<EmojiKey>> getPages() {
        applyTalkback(pages);
        return pages;
    }

    /**
     * Removes every existing entry equal to the key, puts the key first, trims to 28 and saves.
     * Re-adding an emoji therefore moves it to the front instead of duplicating it.
     */
    public void addRecent(EmojiKey key) {
        synchronized (this) {
            while (recentEmojis.remove(key));
            recentEmojis.addFirst(key);
            while (recentEmojis.size() > 28) {
                recentEmojis.removeLast();
            }
            saveRecents();
            // The change listener hears of it when the pages are next loaded.
            pendingNotify = true;
        }
    }

    /**
     * Returns a copy, so callers cannot change the deque; its length is capped at 28.
     */
    public List<EmojiKey> getRecentEmojis() {
        synchronized (this) {
            List<EmojiKey> recents = new ArrayList<>();
            recents.addAll(recentEmojis);
            if (28 > recents.size()) {
                return recents;
            } else {
                return recents.subList(0, 28);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<Integer> getGroupSizes() {
        return groupSizes;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    private TalkBackLabelProvider getTalkbackHelper() {
        if (talkbackHelper == null) {
            talkbackHelper = (TalkBackLabelProvider) ServiceLocator.getService(
                    ServiceType.SERVICE_TALKBACK);
        }
        return talkbackHelper;
    }

    /**
     * Returns early once the map holds entries. If the pages are empty, it leaves an empty map and
     * tries again on the next call.
     */
    private void loadEmojiMap() {
        if (recognizedEmojis != null && recognizedEmojis.size() > 0) {
            return;
        }
        if (recognizedEmojis == null) {
            recognizedEmojis = new HashMap<>();
        }
        if (pages == null || pages.size() == 0) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            for (int j = 0; j < pages.get(i).size(); j++) {
                EmojiKey key = pages.get(i).get(j);
                // Only -4 keys are keyed by their label; keys with a single code are not added in
                // this loop.
                if (key.getCode() == -4) {
                    recognizedEmojis.put(key.getLabel(), 0);
                }
            }
        }
        // Skin tone variants
        for (int i = 0; i < EmojiData.skinTones.length; i++) {
            // For each skin tone, the tone is appended to every base code point and every base
            // string. With b bases and t tones, each loop adds b×t entries.
            for (int j = 0; j < EmojiData.emojiBases.length; j++) {
                StringBuilder emoji = new StringBuilder();
                emoji.appendCodePoint(EmojiData.emojiBases[j]);
                emoji.appendCodePoint(EmojiData.skinTones[i]);
                recognizedEmojis.put(emoji.toString(), 0);
            }
            for (int j = 0; j < EmojiData.emojiStrings.length; j++) {
                StringBuilder emoji = new StringBuilder();
                emoji.append(KeyCodeUtils.toCodeString(EmojiData.emojiStrings[j]));
                emoji.appendCodePoint(EmojiData.skinTones[i]);
                recognizedEmojis.put(emoji.toString(), 0);
            }
        }
    }

    /**
     * Matches the exact string, so text with anything around the emoji does not match. The map is
     * built on first use.
     */
    public boolean isEmoji(CharSequence character) {
        loadEmojiMap();
        return recognizedEmojis.containsKey(character.toString());
    }

    public interface OnLoadListener {
        void onLoaded();
    }
    public interface OnChangeListener {
        void onChanged();
    }
}

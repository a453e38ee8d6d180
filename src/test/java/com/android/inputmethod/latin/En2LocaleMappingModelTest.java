/*
 * Tests En2LocaleMappingModel, which maps an English word to locale words from a file of "english
 * localeword" lines and scores them to fit among the current suggestions. getSuggestion returns
 * null before init and after destroy, and an empty list for a word with no mapping.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.engine.suggestion.SuggestionList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class En2LocaleMappingModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<String> wordsAndScores(List<SuggestedWord> suggestions) {
        List<String> list = new ArrayList<>();
        for (SuggestedWord word : suggestions) {
            list.add(word.word + " " + word.score);
        }
        return list;
    }

    @Test
    public void mappedWordsTakeTheirPlaceAmongTheCurrentSuggestions() throws Exception {
        File file = folder.newFile("mappingFile_hi");
        // Both "Hello" and "hello" have an entry, and the lookup of "HELLO" returns both, so the
        // match ignores case.
        Files.write(file.toPath(), "Hello नमस्ते\nhello हैलो\nyes हाँ\n".getBytes(StandardCharsets.UTF_8));
        SuggestionList current = new SuggestionList(48, false, false);
        for (int score : new int[]{900, 700, 100}) {
            current.add(new SuggestedWord("w" + score, "", score, 2, null, -1, -1));
        }
        En2LocaleMappingModel model = new En2LocaleMappingModel();
        assertNull(model.getSuggestion("hi", "hello", current));

        model.init(null, new Locale("hi"), file.getPath(), false);
        assertTrue(model.inited());
        // 800 lies between the top two current scores, 900 and 700, and 99 is one below the
        // lowest, 100.
        assertEquals(Arrays.asList("नमस्ते 800", "हैलो 99"), wordsAndScores(model.getSuggestion("hi", "HELLO", current)));
        assertEquals(Arrays.asList("हाँ 800"), wordsAndScores(model.getSuggestion("hi", "yes", current)));
        assertTrue(model.getSuggestion("hi", "water", current).isEmpty());
        // The current list still holds 3 words, so mapped words are returned separately and not
        // added to it.
        assertEquals(3, current.size());

        model.destroy();
        assertNull(model.getSuggestion("hi", "yes", current));
    }
}

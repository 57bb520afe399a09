package pt.fraunhofer.keyboard.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.keyboard.dictionaries.AutoDictionary;
import pt.fraunhofer.keyboard.dictionaries.DictionaryFactory;
import pt.fraunhofer.keyboard.dictionaries.DictionaryLoadTask;
import pt.fraunhofer.keyboard.dictionaries.DictionaryLoader.DictionaryListener;
import pt.fraunhofer.keyboard.dictionaries.UserDictionary;

@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DictionaryManager manager = new DictionaryManager();
    private final List<Object> reports = new ArrayList<>();

    private final DictionaryListener listener = new DictionaryListener() {
        @Override
        public void onDictionaryLoaded(DictionaryLoadTask task) {
            reports.add("loaded");
        }

        @Override
        public void onDictionaryError(DictionaryLoadTask task, Exception e) {
            reports.add(e);
        }
    };

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager.setWordDictionary(DictionaryFactory.createDictionary("en_US", context));
    }

    private static ComposingWord word(String text) {
        ComposingWord word = new ComposingWord();
        word.setCapitalized(Character.isUpperCase(text.charAt(0)));
        for (char letter : text.toCharArray()) {
            word.addCharacter(letter, new int[] { letter });
        }
        return word;
    }

    @Test
    public void suggestsTheTypedWordThenTheListsWordsInOrder() {
        assertEquals(Arrays.asList("he", "her", "here", "help", "hello", "health"),
                manager.getSuggestions(word("he")));
        assertEquals(Arrays.asList("Doc", "Doctor"), manager.getSuggestions(word("Doc")));
        assertEquals(Collections.singletonList("xyz"), manager.getSuggestions(word("xyz")));
        assertEquals(Collections.emptyList(), manager.getSuggestions(new ComposingWord()));
    }

    @Test
    public void learnsWordsTheListLacksAndSuggestsTheUsersWordsFirst() {
        DictionaryFactory factory = manager.getDictionaryProvider();
        AutoDictionary learnt = factory.createAutoDictionary(context, "en_US", listener);
        assertFalse(manager.canAddWord("Hello"));
        assertTrue(manager.canAddWord("helo"));
        learnt.addWord(word("helo"), AutoDictionary.AdditionType.Picked, listener);
        UserDictionary user = factory.createUserDictionary(context, "en_US", listener);
        user.addWord("Helga", 5);

        // The next start of the keyboard reads them back.
        manager.setAutoDictionary(factory.createAutoDictionary(context, "en_US", listener));
        manager.setUserDictionary(factory.createUserDictionary(context, "en_US", listener));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded", "loaded", "loaded", "loaded"), reports);
        assertEquals(Arrays.asList("hel", "Helga", "helo", "help", "hello"),
                manager.getSuggestions(word("hel")));
    }

    @Test
    public void reportsASavedDictionaryThatCannotBeRead() {
        new File(context.getFilesDir(), "user_words_pt_PT.txt").mkdirs();
        manager.getDictionaryProvider().createUserDictionary(context, "pt_PT", listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reports.size());
        assertTrue(reports.get(0) instanceof Exception);
    }
}

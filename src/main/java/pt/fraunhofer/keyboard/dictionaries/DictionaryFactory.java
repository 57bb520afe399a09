package pt.fraunhofer.keyboard.dictionaries;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import pt.fraunhofer.keyboard.dictionaries.DictionaryLoader.DictionaryListener;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Makes the dictionaries of a language (a keyboard_locales entry, e.g. "en_US"): the word list
 * shipped in assets/dictionaries/&lt;language&gt;.txt and the words learnt, kept in the app's files.
 */
public class DictionaryFactory
{
  private static final String TAG = "DictionaryFactory";

  /**
   * Reads the word list; without one the dictionary is empty.
   */
  public static WordDictionary createDictionary(String language, Context context)
  {
    WordDictionary dictionary = new WordDictionary();
    try (Reader reader = new InputStreamReader(
        context.getAssets().open("dictionaries/" + language + ".txt"), "UTF-8"))
    {
      dictionary.read(reader);
    }
    catch (IOException e)
    {
      AppLog.logErrorWithTag(TAG, "No word list for " + language + ": " + e);
    }
    return dictionary;
  }

  public AutoDictionary createAutoDictionary(Context context, String language,
      DictionaryListener listener)
  {
    return load(new AutoDictionary(savedWords(context, "auto", language)), listener);
  }

  public UserDictionary createUserDictionary(Context context, String language,
      DictionaryListener listener)
  {
    return load(new UserDictionary(savedWords(context, "user", language)), listener);
  }

  private static File savedWords(Context context, String kind, String language)
  {
    return new File(context.getFilesDir(), kind + "_words_" + language + ".txt");
  }

  private static <T extends UserDictionary> T load(T dictionary, DictionaryListener listener)
  {
    new DictionaryLoadTask(dictionary, listener).execute();
    return dictionary;
  }
}

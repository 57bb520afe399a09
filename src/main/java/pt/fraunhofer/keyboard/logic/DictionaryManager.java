package pt.fraunhofer.keyboard.logic;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.keyboard.dictionaries.AutoDictionary;
import pt.fraunhofer.keyboard.dictionaries.DictionaryFactory;
import pt.fraunhofer.keyboard.dictionaries.UserDictionary;
import pt.fraunhofer.keyboard.dictionaries.WordDictionary;

/**
 * Holds the dictionaries of the current language and makes the suggestions for the word being
 * typed.
 */
public class DictionaryManager
{
  static final int MAX_SUGGESTIONS = 6;

  private final DictionaryFactory dictionaryProvider = new DictionaryFactory();
  private WordDictionary wordDictionary;
  private AutoDictionary autoDictionary;
  private UserDictionary userDictionary;

  /**
   * The typed word comes first, as typed; then the words that begin with it: the user's, then the
   * learnt ones, then the word list's, each the most frequent first, without repeats, up to
   * {@link #MAX_SUGGESTIONS} in all. A capitalized word gets capitalized suggestions. An empty
   * word gets none.
   */
  public List<CharSequence> getSuggestions(ComposingWord word)
  {
    String typed = word.getText().toString();
    List<CharSequence> suggestions = new ArrayList<>();
    if (typed.isEmpty())
    {
      return suggestions;
    }
    suggestions.add(typed);

    List<String> seen = new ArrayList<>();
    seen.add(typed.toLowerCase());
    for (WordDictionary dictionary : new WordDictionary[] { userDictionary, autoDictionary,
        wordDictionary })
    {
      if (dictionary == null)
      {
        continue;
      }
      for (String candidate : dictionary.getWords(typed))
      {
        if (suggestions.size() == MAX_SUGGESTIONS)
        {
          return suggestions;
        }
        if (!seen.contains(candidate.toLowerCase()))
        {
          seen.add(candidate.toLowerCase());
          suggestions.add(word.isCapitalized()
              ? Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1) : candidate);
        }
      }
    }
    return suggestions;
  }

  /**
   * Only words the word list lacks are learnt.
   */
  public boolean canAddWord(String word)
  {
    return wordDictionary == null || !wordDictionary.contains(word);
  }

  /**
   * Drops the dictionaries; suggestions then hold the typed word only.
   */
  public void close()
  {
    wordDictionary = null;
    autoDictionary = null;
    userDictionary = null;
  }

  public DictionaryFactory getDictionaryProvider()
  {
    return dictionaryProvider;
  }

  public void setWordDictionary(WordDictionary wordDictionary)
  {
    this.wordDictionary = wordDictionary;
  }

  public void setAutoDictionary(AutoDictionary autoDictionary)
  {
    this.autoDictionary = autoDictionary;
  }

  public void setUserDictionary(UserDictionary userDictionary)
  {
    this.userDictionary = userDictionary;
  }
}

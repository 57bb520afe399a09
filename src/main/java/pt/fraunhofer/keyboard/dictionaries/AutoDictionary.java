package pt.fraunhofer.keyboard.dictionaries;

import java.io.File;
import java.io.IOException;

import pt.fraunhofer.keyboard.dictionaries.DictionaryLoader.DictionaryListener;
import pt.fraunhofer.keyboard.logic.ComposingWord;

/**
 * Words the keyboard learns as they are typed, each use counting once, saved like the
 * {@link UserDictionary}.
 */
public class AutoDictionary extends UserDictionary
{
  /**
   * How the word came to be used.
   */
  public enum AdditionType
  {
    Picked
  }

  AutoDictionary(File file)
  {
    super(file);
  }

  public void addWord(ComposingWord word, AdditionType additionType, DictionaryListener listener)
  {
    try
    {
      save(word.getText().toString(), 1);
    }
    catch (IOException e)
    {
      listener.onDictionaryError(null, e);
    }
  }
}

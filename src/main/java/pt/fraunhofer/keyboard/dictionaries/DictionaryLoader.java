package pt.fraunhofer.keyboard.dictionaries;

import java.io.IOException;

/**
 * A dictionary whose words a {@link DictionaryLoadTask} reads from storage.
 */
public interface DictionaryLoader
{
  void load() throws IOException;

  /**
   * Told when a {@link DictionaryLoadTask} ends.
   */
  interface DictionaryListener
  {
    void onDictionaryLoaded(DictionaryLoadTask task);

    void onDictionaryError(DictionaryLoadTask task, Exception e);
  }
}

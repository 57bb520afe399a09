package pt.fraunhofer.keyboard.dictionaries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Words the user adds, kept in a file of the app: each addition appends a "word\tfrequency" line.
 */
public class UserDictionary extends WordDictionary implements DictionaryLoader
{
  private static final String TAG = "UserDictionary";

  private final File file;

  UserDictionary(File file)
  {
    this.file = file;
  }

  /**
   * Reads the file, which holds every addition so far; a missing file is an empty dictionary.
   */
  @Override
  public synchronized void load() throws IOException
  {
    if (!file.exists())
    {
      return;
    }
    try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8"))
    {
      read(reader);
    }
  }

  public void addWord(String word, int frequency)
  {
    try
    {
      save(word, frequency);
    }
    catch (IOException e)
    {
      AppLog.logErrorWithTag(TAG, "Failed to save " + word + ": " + e);
    }
  }

  synchronized void save(String word, int frequency) throws IOException
  {
    add(word, frequency);
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"))
    {
      writer.write(word + "\t" + frequency + "\n");
    }
  }
}

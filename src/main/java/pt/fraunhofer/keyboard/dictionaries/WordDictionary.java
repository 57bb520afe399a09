package pt.fraunhofer.keyboard.dictionaries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Words with their frequencies, looked up by their beginning. A word list holds one word a line,
 * the most frequent first; a line may give a frequency after a tab ("word\t3"), else it counts 1,
 * and a word on several lines adds up its counts.
 */
public class WordDictionary
{
  private Map<String, Integer> frequencies = new LinkedHashMap<>();

  /**
   * Replaces the words held with those of the list.
   */
  synchronized void read(Reader reader) throws IOException
  {
    Map<String, Integer> read = new LinkedHashMap<>();
    BufferedReader lines = new BufferedReader(reader);
    String line;
    while ((line = lines.readLine()) != null)
    {
      String[] fields = line.split("\t");
      String word = fields[0].trim();
      if (!word.isEmpty())
      {
        add(read, word, fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 1);
      }
    }
    frequencies = read;
  }

  synchronized void add(String word, int frequency)
  {
    add(frequencies, word, frequency);
  }

  private static void add(Map<String, Integer> frequencies, String word, int frequency)
  {
    Integer count = frequencies.get(word);
    frequencies.put(word, count == null ? frequency : count + frequency);
  }

  /**
   * Whether the word is held, in any case.
   */
  public synchronized boolean contains(String word)
  {
    for (String held : frequencies.keySet())
    {
      if (held.equalsIgnoreCase(word))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The words that begin with the prefix, in any case, the most frequent first; equal ones keep
   * the list's order.
   */
  public synchronized List<String> getWords(String prefix)
  {
    List<String> words = new ArrayList<>();
    for (String word : frequencies.keySet())
    {
      if (word.regionMatches(true, 0, prefix, 0, prefix.length()))
      {
        words.add(word);
      }
    }
    Collections.sort(words, new Comparator<String>()
    {
      @Override
      public int compare(String first, String second)
      {
        return frequencies.get(second) - frequencies.get(first);
      }
    });
    return words;
  }
}

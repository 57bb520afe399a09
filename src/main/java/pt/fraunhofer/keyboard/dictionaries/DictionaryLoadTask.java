package pt.fraunhofer.keyboard.dictionaries;

import android.os.AsyncTask;

import java.io.IOException;

import pt.fraunhofer.keyboard.dictionaries.DictionaryLoader.DictionaryListener;

/**
 * Loads a dictionary in the background, then tells the listener on the main thread.
 */
public class DictionaryLoadTask extends AsyncTask<Void, Void, Exception>
{
  private final DictionaryLoader dictionary;
  private final DictionaryListener listener;

  DictionaryLoadTask(DictionaryLoader dictionary, DictionaryListener listener)
  {
    this.dictionary = dictionary;
    this.listener = listener;
  }

  @Override
  protected Exception doInBackground(Void... params)
  {
    try
    {
      dictionary.load();
      return null;
    }
    catch (IOException e)
    {
      return e;
    }
  }

  @Override
  protected void onPostExecute(Exception error)
  {
    if (error == null)
    {
      listener.onDictionaryLoaded(this);
    }
    else
    {
      listener.onDictionaryError(this, error);
    }
  }
}

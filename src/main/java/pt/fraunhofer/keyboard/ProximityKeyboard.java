/*
 * Narrows key lookup to one hit: a touch point maps to the index of the first key, in getKeys()
 * order, whose area contains it.
 */
package pt.fraunhofer.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import java.util.List;

public class ProximityKeyboard extends Keyboard {
  public ProximityKeyboard(Context context, int xmlLayoutResId) {
    super(context, xmlLayoutResId);
  }

  @Override
  public int[] getNearestKeys(int x, int y)
  {
    final int[] DUMMY = new int[0];
    List<Key> keys = this.getKeys();
    Key[] keyArray = keys.toArray(new Key[keys.size()]);
    int i = 0;

    for (Key key : keyArray)
    {
      if (key.isInside(x, y))
      {
        return new int[] { i };
      }
      i += 1;
    }
    // A point outside every key gives an empty array, so no key index is reported.
    return DUMMY;
  }
}

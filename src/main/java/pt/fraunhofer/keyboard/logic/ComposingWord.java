package pt.fraunhofer.keyboard.logic;

/**
 * The word being typed, with a cursor inside it.
 */
public class ComposingWord
{
  private final StringBuilder text = new StringBuilder();
  private int cursorPosition;
  private boolean capitalized;

  public int length()
  {
    return text.length();
  }

  public int getCursorPosition()
  {
    return cursorPosition;
  }

  /**
   * The cursor stays within the word, e.g. 9 on "hello" gives 5.
   */
  public void setCursorPosition(int position)
  {
    cursorPosition = Math.max(0, Math.min(position, text.length()));
  }

  /**
   * Removes the letter before the cursor.
   */
  public void deleteChar()
  {
    if (cursorPosition == 0) {
      return;
    }
    cursorPosition--;
    text.deleteCharAt(cursorPosition);
  }

  /**
   * Inserts the letter at the cursor. The other codes of the key are not kept: suggestions follow
   * the typed letters only.
   */
  public void addCharacter(int code, int[] keyCodes)
  {
    text.insert(cursorPosition, (char) code);
    cursorPosition++;
  }

  public CharSequence getText()
  {
    return text.toString();
  }

  /**
   * A capitalized word gets capitalized suggestions.
   */
  public void setCapitalized(boolean capitalized)
  {
    this.capitalized = capitalized;
  }

  public boolean isCapitalized()
  {
    return capitalized;
  }

  public void clear()
  {
    text.setLength(0);
    cursorPosition = 0;
    capitalized = false;
  }
}

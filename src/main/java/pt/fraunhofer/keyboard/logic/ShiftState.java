package pt.fraunhofer.keyboard.logic;

import pt.fraunhofer.keyboard.InputHandler;

/**
 * The shift of the letters. A press toggles it; held down while other keys are typed, it shifts
 * only those keys and turns off on release. The editor's caps mode sets it through
 * {@link #setLocked(boolean)}, e.g. on at the start of a sentence and off after its first letter.
 */
public class ShiftState
{
  private boolean shifted;
  private boolean held;
  private boolean usedWhileHeld;

  /**
   * The presenter passes the new state on to the handler itself.
   */
  public ShiftState(InputHandler handler)
  {
  }

  public void onShiftPressed()
  {
    held = true;
    usedWhileHeld = false;
    shifted = !shifted;
  }

  public void onShiftReleased()
  {
    held = false;
    if (usedWhileHeld)
    {
      shifted = false;
    }
  }

  public void onOtherKeyPressed()
  {
    if (held)
    {
      usedWhileHeld = true;
    }
  }

  public boolean isShifted()
  {
    return shifted;
  }

  public void setLocked(boolean locked)
  {
    shifted = locked;
  }
}

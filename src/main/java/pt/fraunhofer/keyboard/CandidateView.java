package pt.fraunhofer.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The CandidateView class represents a View where the predictions are
 * displayed. It is what will be showed when we press any letter on keyboard and
 * it will be seen on top of the screen. Also, in this class there are also
 * implemented features such as touch and scroll functionalities.
 */

public class CandidateView extends View {
  private Rect padding;
  private List<String> suggestions;
  /**
   * -1 marks that no touch is in progress.
   */
  private int touchX = -1;

  // Whether the current touch sequence scrolled the view, in which case no
  // candidate is picked.
  private boolean scrolledByUser;

  // Total width of all the candidates. It is set in the onDraw() method.
  private int contentWidth;

  // The service that receives the picked suggestion.
  private FhpInputMethodService service;

  // The values of every scroll movement to allow a smooth scrolling motion
  private int scrollTarget;

  // Paint used to draw the candidates into the scrollable view
  private final Paint paint;

  // The selected string that the user has chosen by moving on the screen, so
  // that it can be later selected by an up event.
  private CharSequence selectedText;

  // The index of the selected candidate
  private int selectedIndex;

  private final Drawable selectorDrawable;

  private final int primaryColor;

  private final int textColor;

  private final int backgroundColor;

  private final int verticalPadding;

  private final int secondaryTextColor;

  private final Rect paddingRect = new Rect();

  private final GestureDetector gestureDetector;

  public CandidateView(Context context) {
    super(context);
    selectorDrawable = ContextCompat.getDrawable(context,
        R.drawable.suggestion_selector);
    // The selector is fixed in the pressed state, so it always draws as a highlight.
    selectorDrawable.setState(new int[] { android.R.attr.state_enabled,
        android.R.attr.state_focused, android.R.attr.state_window_focused,
        android.R.attr.state_pressed });

    Resources res = context.getResources();

    setBackgroundColor(ContextCompat.getColor(context,
        R.color.medium_background_color));
    textColor = ContextCompat.getColor(context,
        R.color.text_color);
    primaryColor = ContextCompat.getColor(context, R.color.primary_color);
    secondaryTextColor = ContextCompat.getColor(context, R.color.text_color);

    backgroundColor = ContextCompat.getColor(context,
        R.color.background_color);
    verticalPadding = res
        .getDimensionPixelSize(R.dimen.candidate_vertical_padding);

    paint = new Paint();
    paint.setColor(textColor);
    paint.setAntiAlias(true);
    paint.setTextSize(res.getDimensionPixelSize(
        R.dimen.candidate_font_height));
    paint.setStrokeWidth(0);

    gestureDetector = new GestureDetector(getContext(),
        new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                  float dX, float dY) {
            scrolledByUser = true;
            // The offset is kept at 0 or more. A move that would show past the end of the content
            // is undone, so the view stays where it was.
            int sX = (int) (getScrollX() + dX);
            if (sX < 0) { // Cap left offset to zero
              sX = 0;
            }
            if (getWidth() + sX > contentWidth) {
              sX = getScrollX();
            }
            scrollTarget = sX;

            scrollTo(scrollTarget, getScrollY());
            invalidate();
            return true;
          }
        });

    setHorizontalFadingEdgeEnabled(true);
    setWillNotDraw(false);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);
  }

  /**
   * A connection back to the service to communicate with the text field
   * 
   * @param service The input method service for the events callback
   */
  public void setService(FhpInputMethodService service) {
    this.service = service;
  }

  @Override
  public int computeHorizontalScrollRange() {
    return contentWidth;
  }

  /**
   * If the canvas is null, then only touch calculations are performed to pick
   * the target candidate.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // A null canvas runs only the hit test that sets selectedText and selectedIndex.
    if (canvas != null) {
      super.onDraw(canvas);
    }

    // Reset first, so with no suggestions the scroll range is 0.
    contentWidth = 0;

    if (suggestions == null) {
      return;
    }

    if (padding == null) {
      padding = new Rect(0, 0, 0, 0);
      if (getBackground() != null) {
        getBackground().getPadding(padding);
      }
    }

    int x = 0;

    final int count = suggestions.size();
    final int height = getHeight();
    final Rect bgPadding = padding;
    final Paint paint = this.paint;
    final int touchX = this.touchX;
    final int scrollX = getScrollX();
    final boolean scrolled = scrolledByUser;
    // Text baseline that centres the text vertically; ascent is negative, so subtracting it moves
    // the baseline down.
    final int midpoint = (int) ((height - paint.getTextSize()) / 2 - paint.ascent());

    // only draw the divider and background once per screen
    if (canvas != null) {
      paint.setColor(backgroundColor);
      int bgHeight = 6;
      // The strip spans count + 1 view widths so it still covers the content after scrolling.
      int bgWidth = getWidth() * (count + 1);
      canvas.drawRect(0, height - bgHeight, bgWidth, height + 1, paint);
    }

    for (int i = 0; i < count; i++) {
      String suggestion = suggestions.get(i);

      float textWidth = paint.measureText(suggestion);
      // Each candidate is 80 px wider than its text, and the text is centred in it.
      final int wordWidth = (int) textWidth + 5 * 16;
      paint.setColor(textColor);

      // The touch is compared in content coordinates. Once the user has scrolled, nothing is
      // selected.
      if (touchX >= 0 && touchX + scrollX >= x && touchX + scrollX < x + wordWidth && !scrolled) {
        if (canvas != null) {
          canvas.translate(x, 0);
          selectorDrawable.setBounds(0, bgPadding.top, wordWidth, height);
          selectorDrawable.draw(canvas);
          canvas.translate(-x, 0);
          paint.setColor(backgroundColor);

          if (i == 0) {
            paint.setFakeBoldText(true);
          }
        }
        selectedText = suggestion;
        selectedIndex = i;
      } else {
        if (i == 0) {
          paint.setFakeBoldText(true);
          paint.setColor(primaryColor);
        } else {
          paint.setColor(secondaryTextColor);
        }
      }

      if (canvas != null) {
        canvas.drawText(suggestion, x + (wordWidth - textWidth) / 2, midpoint, paint);
        // draw divider between two adjacent candidates
        paint.setColor(backgroundColor);
        float xPos = x + wordWidth + 0.5f;
        canvas.drawRect(xPos, bgPadding.top, xPos + 7f, height + 1, paint);
        // Bold is reset so only the first candidate is drawn bold.
        paint.setFakeBoldText(false);
      }

      x += wordWidth;
    }

    contentWidth = x;

    // Each draw moves one step closer until the target is reached.
    if (scrollTarget != getScrollX()) {
      scrollTowardTarget();
    }
  }

  /**
   * Scroll the view towards the scroll target, in increments of 20 pixels.
   */
  private void scrollTowardTarget() {
    int scrollX = getScrollX();
    if (scrollTarget > scrollX) {
      // Steps are 20 px and clamp at the target, e.g. 0 to 50 goes 20, 40, 50.
      scrollX += 20;
      if (scrollX >= scrollTarget) {
        scrollX = scrollTarget;
        requestLayout();
      }
    } else {
      scrollX -= 20;
      if (scrollX <= scrollTarget) {
        scrollX = scrollTarget;
        requestLayout();
      }
    }
    scrollTo(scrollX, getScrollY());
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 50 is only the desired width; the measure spec decides.
    int measuredWidth = resolveSize(50, widthMeasureSpec);

    selectorDrawable.getPadding(paddingRect);
    final int desiredHeight = (int) paint.getTextSize() + verticalPadding
        + paddingRect.top + paddingRect.bottom;

    // Maximum possible width and desired height
    setMeasuredDimension(measuredWidth, resolveSize(desiredHeight, heightMeasureSpec));
  }

  /**
   * This method is called when the user type a letter, whenever it does, the
   * suggestions are calculated and this method is called to update the view
   * with the new suggestions.
   * 
   * @param suggestions list of suggestions.
   */
  public void setSuggestions(List<CharSequence> suggestions) {
    // State is cleared first, so a null list leaves an empty list instead of the previous one.
    clearSuggestionState();

    if (suggestions != null) {
      this.suggestions = new ArrayList<String>();
      for (CharSequence suggestion : suggestions) {
        this.suggestions.add(suggestion.toString());
      }
    }

    scrollTo(0, 0);
    scrollTarget = 0;

    invalidate();
    requestLayout();
  }

  private void clearSuggestionState() {
    suggestions = new ArrayList<String>();
    touchX = -1;
    selectedIndex = -1;
    selectedText = null;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent me) {

    // Scroll gestures are consumed here and skip the tap handling below.
    if (gestureDetector.onTouchEvent(me)) {
      return true;
    }

    int action = me.getAction();
    int x = (int) me.getX();
    int y = (int) me.getY();
    touchX = x;

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        scrolledByUser = false;
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        // Dragging to the top edge picks the highlighted candidate once. Resetting selectedIndex
        // stops repeat picks on later moves.
        if (y <= 0 && selectedIndex >= 0) {
          service.setSuggestionAt(selectedIndex, selectedText);
          selectedIndex = -1;
        }
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        // After a scroll, lifting the finger picks nothing.
        if (!scrolledByUser) {
          if (selectedIndex >= 0) {
            service.setSuggestionAt(selectedIndex, selectedText);
          }
        }
        selectedIndex = -1;
        removeHighlight();
        requestLayout();
        break;
    }
    return true;
  }

  /**
   * Removes the highlight from the suggestions and sets the touchX to -1.
   */
  private void removeHighlight() {
    touchX = -1;
    invalidate();
  }

}

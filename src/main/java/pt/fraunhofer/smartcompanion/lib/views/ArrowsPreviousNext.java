/*
 * Shows a value between two arrow buttons and steps it on each click: a month, a Monday-to-Sunday
 * week, a day or an integer, chosen by dataType 0 to 3. initView reads the layout attributes,
 * picks the matching date pattern, writes the first text and gives each arrow a listener. Every
 * click first calls a public method(View) on the host context by reflection and then, only while
 * both arrows keep the built-in behaviour, shifts the shared calendar or numberValue and rewrites
 * the text. setDataType, setSelectedDate and setInitialValue each recompute the text through
 * updateDisplayText, which rebuilds the calendar from today or from the selected date, and the
 * month and year getters read that same calendar.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/** Custom component that displays a view based on a predefined template meant to represent any
 * timely relevant data. It is composed by two flat botton view that when clicked trigger the
 * specified click action(s) <br>
 * This view understands and distinguishes beteween months, weeks, days and integer numbers. */
public class ArrowsPreviousNext extends RelativeLayout{

    private static final String TAG = ArrowsPreviousNext.class.getSimpleName();
    private static int previousMonthStep = -1; // for every click, the number of months
    private static int nextMonthStep = 1;
    /**
     * shiftWeek does not add these day counts directly: it takes their sign for the direction and
     * 6 as the span from Monday to Sunday, so each click moves a whole week.
     */
    private static int previousWeekStep = -6; // for every click, step X days
    private static int nextWeekStep = 6;
    private static int previousDayStep = -1;
    private static int nextDayStep = 1;
    /**
     * monthMode is 0 by default; the three mode values match dataType 0 to 2 and are passed to
     * setCalendarToStart.
     */
    private static int monthMode;
    private static int weekMode = 1;
    private static int dayMode = 2;
    /**
     * 0 month, 1 week, 2 day, 3 integer, as the switches below use it; any other value writes no
     * text and clicks step nothing.
     */
    private int dataType;
    private CharSequence initialValue;
    /**
     * Integer shown for dataType 3; it starts at 0 and wraps at the int limits in stepNumber.
     */
    private int numberValue;
    private boolean validNumber = true;
    private FlatRoundButton previousArrow;
    private FlatRoundButton nextArrow;
    private OnClickListener previousClickListener;
    private OnClickListener nextClickListener;
    private Calendar calendar;
    private TextView displayText;
    /**
     * Both start true; each turns false when the layout names its own click method for that arrow,
     * or when a listener built for that arrow's type is clicked. Built-in stepping runs only while
     * both are still true.
     */
    private boolean previousClickDefault = true;
    private boolean nextClickDefault = true;
    private Context context;
    /**
     * Set by setSelectedDate; from then on updateDisplayText builds the calendar from the selected
     * date instead of today.
     */
    private boolean hasSelection = false;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private boolean disableArrowLeft = false;
    private boolean disableArrowRight = false;
    private ArrayList<String> yearMonthsList;
    /**
     * Pattern for the date texts; chosen per dataType in initView and setDataType, and replaceable
     * through setCustomDateFormat.
     */
    private SimpleDateFormat dateFormat = null;

    public ArrowsPreviousNext(final Context context, final AttributeSet attrs){
        super(context, attrs);
        initView(context, attrs);
    }

    public ArrowsPreviousNext(final Context context, final AttributeSet attrs, final int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public int getCurrentFieldType(){
        return dataType;
    }

    public void setDataType(final int dataType){
        this.dataType = dataType;
        // Each date type takes its own pattern, as the layout's dataType does in initView.
        dateFormat = dataType == 0 ? getMonthDateFormat() : dataType == 1 ? getWeekDateFormat()
            : dataType == 2 ? getLongDateFormat() : dateFormat;
        // Changing the type rebuilds the calendar and text from today or the selection, dropping
        // any steps taken by clicks.
        updateDisplayText();
        refreshView();
    }

    /**
     * selectedMonth goes straight into Calendar.MONTH, so it is zero-based: January is 0. The text
     * is rebuilt at once for the current dataType.
     */
    public void setSelectedDate(final int selectedYear, final int selectedMonth, final int selectedDay){
        hasSelection = true;
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
        this.selectedDay = selectedDay;
        updateDisplayText();
        refreshView();
    }

    public CharSequence getInitialValue(){
        return initialValue;
    }

    public void setDisableArrowLeft(final boolean disableArrowLeft){
        this.disableArrowLeft = disableArrowLeft;
        // Only visibility changes; the arrow keeps its listener and, being INVISIBLE rather than
        // GONE, its space in the layout.
        if(disableArrowLeft){
            previousArrow.setVisibility(View.INVISIBLE);
        }else{
            previousArrow.setVisibility(View.VISIBLE);
        }
    }

    public boolean getDisableArrowLeft(){
        return disableArrowLeft;
    }

    public void setDisableArrowRight(final boolean disableArrowRight){
        this.disableArrowRight = disableArrowRight;
        if(disableArrowRight){
            nextArrow.setVisibility(View.INVISIBLE);
        }else{
            nextArrow.setVisibility(View.VISIBLE);
        }
    }

    public boolean getDisableArrowRight(){
        return disableArrowRight;
    }

    /**
     * A non-integer value leaves numberValue as it was and clears validNumber, after which
     * updateDisplayText no longer writes the number for type 3.
     */
    public void setInitialValue(final CharSequence initialValue){
        this.initialValue = initialValue;
        try{
            numberValue = Integer.parseInt(initialValue.toString());
        }catch(final NumberFormatException e){
            validNumber = false;
        }
        updateDisplayText();
        refreshView();
    }

    public void setOnClickListenerPreviousArrow(final OnClickListener listener){
        // Replaces the arrow's listener, built-in one included, so this arrow no longer steps the
        // value on its own.
        previousClickListener = listener;
        if(previousArrow != null){
            previousArrow.setOnClickListener(listener);
        }
    }

    public void setOnClickListenerNextArrow(final OnClickListener listener){
        nextClickListener = listener;
        if(nextArrow != null){
            nextArrow.setOnClickListener(listener);
        }
    }

    private void initView(final Context context, final AttributeSet attrs){
        this.context = context;
        // View.inflate with this as root attaches the layout's children to this view.
        final View rootView = View.inflate(context, R.layout.navigation_arrows_primary, this);
        previousArrow = (FlatRoundButton)rootView.findViewById(R.id.btn_previous_arrow);
        nextArrow = (FlatRoundButton)rootView.findViewById(R.id.btn_next_arrow);
        displayText = (TextView)rootView.findViewById(R.id.text_display);
        String previousArrowOnClickMethodName = "onPreviousArrowClick";
        String nextArrowOnClickMethodname = "onNextArrowClick";
        if(attrs != null){
            final TypedArray arr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ArrowsPreviousNext, 0, 0);
            try{
                // Defaults to 0, the month type, when the layout gives none.
                dataType = arr.getInt(R.styleable.ArrowsPreviousNext_dataType, 0);
                switch(dataType){
                    case 0:
                        dateFormat = getMonthDateFormat();
                        break;
                    case 1:
                        dateFormat = getWeekDateFormat();
                        break;
                    case 2:
                        dateFormat = getLongDateFormat();
                        break;
                }
                // This runs before initialValue is read, so a type 3 view first shows numberValue,
                // which is 0, until a layout initialValue is parsed into it below.
                updateDisplayText();
                initialValue = arr.getText(R.styleable.ArrowsPreviousNext_initialValue);
                if(initialValue != null){
                    setInitialValue(initialValue);
                }
                // A method name in the layout marks that arrow as non-default, which turns off
                // built-in stepping for both arrows, since each click checks both flags.
                if(arr.getText(R.styleable.ArrowsPreviousNext_onClickPreviousArrow) != null){
                    previousClickDefault = false;
                    previousArrowOnClickMethodName = (String)arr
                        .getText(R.styleable.ArrowsPreviousNext_onClickPreviousArrow);
                }
                if(arr.getText(R.styleable.ArrowsPreviousNext_onClickNextArrow) != null){
                    nextClickDefault = false;
                    nextArrowOnClickMethodname = (String)arr
                        .getText(R.styleable.ArrowsPreviousNext_onClickNextArrow);
                }
            }finally{
                arr.recycle();
            }
        }
        // In the layout editor no listeners are set. A listener already given through a setter is
        // kept; otherwise the arrow type passed is the default or the arrow-specific resource
        // number, which decides in createArrowClickListener whether a click clears the default
        // flags.
        if(!isInEditMode()){
            if(previousClickListener == null){
                if(previousClickDefault){
                    previousClickListener = createArrowClickListener(
                        Integer.valueOf(context.getString(R.string.arrows_previous_next_view_onclick_default)),
                        previousArrowOnClickMethodName);
                }else{
                    previousClickListener = createArrowClickListener(
                        Integer.valueOf(context.getString(R.string.arrows_previous_next_view_onclick_previous_arrow)),
                        previousArrowOnClickMethodName);
                }
            }
            previousArrow.setOnClickListener(previousClickListener);
            if(nextClickListener == null){
                if(nextClickDefault){
                    nextClickListener = createArrowClickListener(
                        Integer.valueOf(context.getString(R.string.arrows_previous_next_view_onclick_default)),
                        nextArrowOnClickMethodname);
                }else{
                    nextClickListener = createArrowClickListener(
                        Integer.valueOf(context.getString(R.string.arrows_previous_next_view_onclick_next_arrow)),
                        nextArrowOnClickMethodname);
                }
            }
            nextArrow.setOnClickListener(nextClickListener);
        }
    }

    public void setCustomDateFormat(final SimpleDateFormat format){
        dateFormat = format;
        // Rewrites the text at once from the current calendar with the new pattern; a later
        // setDataType with type 0, 1 or 2 replaces the pattern again.
        displayText.setText(dateFormat.format(calendar.getTimeInMillis()));
    }

    public void setVisibilityLeftArrow(final int visibility){
        previousArrow.setVisibility(visibility);
    }

    /** Creates the custom click listener that distinguishes and executes what needs to be done what
     * for each arrow button when clicked. */
    public OnClickListener createArrowClickListener(final int arrowType, final String methodName){
        // The host method is looked up on the first click and cached; a missing or non-public
        // method, or an exception thrown inside it, is rethrown as IllegalStateException, and the
        // built-in step then does not run.
        return new OnClickListener(){

            private Method method;

            @Override public void onClick(View view){
                // A listener of an arrow-specific type clicks as that arrow and clears its default
                // flag before the host method runs, so built-in stepping stops for both arrows
                // from then on.
                if(arrowType == Integer.valueOf(context.getString(R.string.arrows_previous_next_view_onclick_previous_arrow))){
                    view = previousArrow;
                    previousClickDefault = false;
                }else if(arrowType == Integer.valueOf(context.getString(R.string.arrows_previous_next_view_onclick_next_arrow))){
                    view = nextArrow;
                    nextClickDefault = false;
                }
                if(method == null){
                    try{
                        method = getContext().getClass().getMethod(methodName, View.class);
                    }catch(final NoSuchMethodException e){
                        throw new IllegalStateException("Could not find a method " + methodName
                            + "(View) in the class: " + getContext().getClass().getSimpleName(), e);
                    }
                }
                try{
                    // The host method runs before the shift, so during the callback the calendar,
                    // numberValue and text still hold the value from before this click.
                    method.invoke(getContext(), view);
                }catch(final IllegalAccessException e){
                    throw new IllegalStateException("Could not execute non public method of the activity", e);
                }catch(final InvocationTargetException e){
                    throw new IllegalStateException("Could not execute method of the activity", e);
                }
                if(nextClickDefault && previousClickDefault){
                    // The direction comes from the clicked view's id; a view with neither arrow id
                    // gets only the host call.
                    final int id = view.getId();
                    if(id == R.id.btn_previous_arrow){
                        switch(dataType){
                            case 0:
                                // Example for type 0: with the calendar on 1 March, a previous
                                // click adds -1 month and shows February.
                                displayText.setText(shiftMonth(previousMonthStep));
                                break;
                            case 1:
                                displayText.setText(shiftWeek(previousWeekStep));
                                break;
                            case 2:
                                displayText.setText(shiftDay(previousDayStep));
                                break;
                            case 3:
                                // Example for type 3: 5 becomes 4 and the text is rewritten from
                                // numberValue.
                                stepNumber(false);
                                displayText.setText(String.valueOf(numberValue));
                                break;
                        }
                    }else if(id == R.id.btn_next_arrow){
                        switch(dataType){
                            case 0:
                                displayText.setText(shiftMonth(nextMonthStep));
                                break;
                            case 1:
                                displayText.setText(shiftWeek(nextWeekStep));
                                break;
                            case 2:
                                displayText.setText(shiftDay(nextDayStep));
                                break;
                            case 3:
                                stepNumber(true);
                                displayText.setText(String.valueOf(numberValue));
                                break;
                        }
                    }
                }
            }
        };
    }

    private void refreshView(){
        // Invalidates and requests a new layout so the changed text is redrawn and measured again.
        invalidate();
        requestLayout();
    }

    private void updateDisplayText(){
        // For a month selection the fixed "MMMM yyyy" pattern of getCurrentMonthSelected is used
        // instead of dateFormat, while later clicks format with dateFormat.
        switch(dataType){
            case 0:
                if(!hasSelection){
                    // Without a selection the month text comes from a separate calendar also set
                    // to the first of today's month, so both show the same month.
                    setCalendarToStart(monthMode);
                    displayText.setText(getCurrentMonthRealLife());
                }else{
                    setCalendarDate(selectedYear, selectedMonth, selectedDay);
                    displayText.setText(getCurrentMonthSelected());
                }
                break;
            case 1:
                if(!hasSelection){
                    // getCurrentWeek then moves the shared calendar from today to the Sunday of
                    // its Monday-to-Sunday week.
                    setCalendarToStart(weekMode);
                    displayText.setText(getCurrentWeek());
                }else{
                    setCalendarDate(selectedYear, selectedMonth, selectedDay);
                    displayText.setText(getCurrentWeek());
                }
                break;
            case 2:
                if(!hasSelection){
                    setCalendarToStart(dayMode);
                    displayText.setText(getCurrentDay());
                }else{
                    setCalendarDate(selectedYear, selectedMonth, selectedDay);
                    displayText.setText(getSpecifiedInitialDay());
                }
                break;
            case 3:
                if(validNumber){
                    displayText.setText(String.valueOf(numberValue));
                }
                break;
        }
    }

    public ArrayList<String> getYearMonthsArray(){
        if(yearMonthsList != null){
            return yearMonthsList;
        }
        return null;
    }

    /**
     * Starts from the current time and clears milliseconds, seconds, minutes and the HOUR field;
     * month mode also moves to the 1st, so each month step keeps day 1.
     */
    private void setCalendarToStart(final int mode){
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        if(mode == monthMode){
            calendar.set(Calendar.DATE, 1);
        }
    }

    /**
     * Clears the same time fields as setCalendarToStart, then puts in the selected day, month and
     * year.
     */
    private void setCalendarDate(final int selectedYear, final int selectedMonth, final int selectedDay){
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        calendar.set(Calendar.MONTH, selectedMonth);
        calendar.set(Calendar.YEAR, selectedYear);
    }

    public String getCurrentMonthSelected(){
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTimeInMillis());
    }

    public String getCurrentMonthSelectedOnlyName(){
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.getTimeInMillis());
    }

    public String getCurrentYearSelectedOnlyName(){
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.getTimeInMillis());
    }

    /**
     * Zero-based, as Calendar.MONTH returns it: January is 0.
     */
    public int getCurrentMonthSelectedOnlyNumber(){
        return calendar.get(Calendar.MONTH);
    }

    public int getCurrentYearSelectedOnlyNumber(){
        return calendar.get(Calendar.YEAR);
    }

    private String getCurrentMonthRealLife(){
        // Uses its own calendar and leaves the shared one untouched.
        final Calendar localCalendar = Calendar.getInstance();
        localCalendar.set(Calendar.MILLISECOND, 0);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MINUTE, 0);
        localCalendar.set(Calendar.HOUR, 0);
        localCalendar.set(Calendar.DATE, 1);
        return dateFormat.format(localCalendar.getTimeInMillis());
    }

    private String shiftMonth(final int steps){
        calendar.add(Calendar.MONTH, steps);
        return dateFormat.format(calendar.getTimeInMillis());
    }

    private String getCurrentWeek(){
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        /* Subtracting 2 because Calendar.MONDAY value is 2 instead of 1 */
        final int dayDiff = (currentDayOfWeek - 2) < 0 ? 6 : currentDayOfWeek - 2;
        // Example: a Wednesday the 15th has DAY_OF_WEEK 4, so dayDiff is 2 and the calendar moves
        // back to Monday the 13th; a Sunday (1) gives 6, back to the Monday before it.
        calendar.add(Calendar.DAY_OF_YEAR, -dayDiff);
        final int firstDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_YEAR, 6); // add the 6 remaining days of the week until sunday
        // The calendar is left on the Sunday, the starting point shiftWeek counts from.
        final int lastDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH);
        // The Sunday is formatted and its day of the month is replaced by the range, so "19
        // ..." from "d MMMM yyyy" becomes "13 - 19 ...", wherever the locale's pattern prints the
        // day. A week spanning two months shows the Sunday's month.
        final FieldPosition day = new FieldPosition(SimpleDateFormat.DATE_FIELD);
        return dateFormat.format(calendar.getTime(), new StringBuffer(), day).replace(day.getBeginIndex(),
            day.getEndIndex(), firstDayOfWeek + " - " + lastDayOfWeek).toString();
    }

    private String shiftWeek(final int steps){
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        // From a Sunday, +6 adds 1 day to reach the next Monday and then 6 more to its Sunday; -6
        // goes back 13 days to the previous Monday and then forward 6. Example: from Sunday the
        // 19th, next shows "20 - 26 ..." and previous shows "6 - 12 ...".
        calendar.add(Calendar.DAY_OF_MONTH, steps > 0 ? 1 : steps - 7); // 7 is the number of weekdays
        final int firstDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, steps > 0 ? steps : -steps);
        final int lastDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH);
        final FieldPosition day = new FieldPosition(SimpleDateFormat.DATE_FIELD);
        // Same day-field replacement as getCurrentWeek, using the Sunday the calendar now holds.
        return dateFormat.format(calendar.getTime(), new StringBuffer(), day).replace(day.getBeginIndex(),
            day.getEndIndex(), firstDayOfWeek + " - " + lastDayOfWeek).toString();
    }

    private String getCurrentDay(){
        // Formats today from its own calendar; updateDisplayText has already set the shared one to
        // today for later shifts.
        final Calendar localCalendar = Calendar.getInstance();
        localCalendar.set(Calendar.MILLISECOND, 0);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MINUTE, 0);
        localCalendar.set(Calendar.HOUR, 0);
        return dateFormat.format(localCalendar.getTimeInMillis());
    }

    private String getSpecifiedInitialDay(){
        return dateFormat.format(calendar.getTimeInMillis());
    }

    private String shiftDay(final int steps){
        // Example: from the 1st of a month, one previous step gives the last day of the month
        // before.
        calendar.add(Calendar.DAY_OF_MONTH, steps);
        return dateFormat.format(calendar.getTimeInMillis());
    }

    /** Returns a date-time full format, depending on the region. */
    public static SimpleDateFormat getLongDateFormat(){
        // On API 18 and up, unless the default locale's displayed country name is "Portugal",
        // getBestDateTimePattern turns the skeleton into the locale's own field order; otherwise
        // the fixed pattern is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
            && !Locale.getDefault().getDisplayCountry().equals("Portugal")){
            final String format = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(),
                "EEEE dd MMM yyyy");
            return new SimpleDateFormat(format, Locale.getDefault());
        }else{
            return new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.getDefault());
        }
    }

    public static SimpleDateFormat getWeekDateFormat(){
        // Same locale rule as getLongDateFormat; the day field of this pattern is the one
        // getCurrentWeek and shiftWeek overwrite with the range.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
            && !Locale.getDefault().getDisplayCountry().equals("Portugal")){
            final String format = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(),
                "d MMMM yyyy");
            return new SimpleDateFormat(format, Locale.getDefault());
        }else{
            return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        }
    }

    public static SimpleDateFormat getMonthDateFormat(){
        // Same locale rule as getLongDateFormat, for a month and year without a day.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
            && !Locale.getDefault().getDisplayCountry().equals("Portugal")){
            final String format = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(),
                "MMMM yyyy");
            return new SimpleDateFormat(format, Locale.getDefault());
        }else{
            return new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        }
    }

    private void stepNumber(final boolean plusOne){
        // Java int arithmetic wraps: Integer.MAX_VALUE + 1 becomes Integer.MIN_VALUE, and
        // MIN_VALUE - 1 becomes MAX_VALUE; the log only records it.
        if(plusOne){
            if(numberValue == Integer.MAX_VALUE){
                AppLog.logDebugWithTag(TAG, "Number reached maximum Integer value; rolling...");
            }
            ++numberValue;
        }else{
            if(numberValue == Integer.MIN_VALUE){
                AppLog.logDebugWithTag(TAG, "Number reached minimum Integer value; rolling...");
            }
            --numberValue;
        }
    }

    public FlatRoundButton getNextArrow(){
        return nextArrow;
    }

    public FlatRoundButton getPreviousArrow(){
        return previousArrow;
    }

    public void setText(String s){
        // Overwrites the text only; the calendar and numberValue are unchanged, so the next
        // built-in click shows the stepped value again.
        displayText.setText(s);
    }
}

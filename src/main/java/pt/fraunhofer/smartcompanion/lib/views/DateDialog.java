/*
 * Shows a dialog-style activity where the user steps a date up or down by day, month and year,
 * then hands the chosen date back as an activity result. A caller builds the launch intent with
 * createIntent, and onCreate reads those extras into one Calendar. Each of the six picker buttons
 * shifts that Calendar and calls updateViews to redraw the three text switchers. getDateFormatType
 * uses the locale's short date format to decide which layout slots hold the day and month
 * controls. Pressing save puts the Calendar's day, month and year into the result intent under the
 * same keys used for launching.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DateDialog extends FragmentActivity implements ViewSwitcher.ViewFactory {
	private static final String TAG = FragmentActivity.class.getSimpleName();
	/**
	 * Abbreviated month name in the default locale; updateViews formats the whole Calendar time
	 * with it, so only the month part is shown.
	 */
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
	
	private Context hostContext;
	
	/**
	 * Single holder of the picked date: every button changes it and every redraw reads it.
	 */
	private Calendar calendar;
	
	private TextSwitcher firstSwitcher;
	private TextSwitcher secondSwitcher;
	private TextSwitcher yearSwitcher;
	
	/**
	 * Month goes straight into Calendar.MONTH, so it is zero-based (0 is January); onCreate reads
	 * the same three keys back and the save result writes them again.
	 */
	public static Intent createIntent(Context context, int calendarYear, int calendarMonth, int calendarDay) {
		Intent intent = new Intent(context, DateDialog.class);

		intent.putExtra("CALENDAR_TIME_YEAR", calendarYear);
		intent.putExtra("CALENDAR_TIME_MONTH", calendarMonth);
		intent.putExtra("CALENDAR_TIME_DAY", calendarDay);

		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_dialog);
		
		hostContext = this;
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// retrieve the preselected date
		final int day  = extras.getInt("CALENDAR_TIME_DAY", 0);
		// Absent extras read as 0, which for the month means January.
		final int month = extras.getInt("CALENDAR_TIME_MONTH", 0);
		final int year = extras.getInt("CALENDAR_TIME_YEAR", 0);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window behind to 0.8 so this activity reads as a dialog over the caller.
        lp.dimAmount = 0.8f;
        Window window = getWindow();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// get a Calendar instance
		calendar = Calendar.getInstance();
		// Calendar.getInstance starts from now, so hour, minute and second keep the current time.
		// Fields are resolved only at the next get, so an out-of-range mix rolls forward: day 31
		// with month 1 (February) in a non-leap year becomes 3 March.
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		
		yearSwitcher = (TextSwitcher) findViewById(R.id.year);
		
		 FlatButton saveButton = (FlatButton) findViewById(R.id.save_date);
		 
		 FlatRoundPickerButton upYear = (FlatRoundPickerButton) findViewById(R.id.yearP);
		 FlatRoundPickerButton downYear = (FlatRoundPickerButton) findViewById(R.id.yearM);
		 
		 // Bound in the switch below. For type 0 the day slot comes first and for type 1 the month
		 // slot does. In both cases firstSwitcher and its buttons show and change the day, and
		 // secondSwitcher and its buttons the month, as the listeners and updateViews show. Only
		 // the layout ids differ.
		 FlatRoundPickerButton upFirst;
		 FlatRoundPickerButton downFirst;
		 FlatRoundPickerButton upSecond;
		 FlatRoundPickerButton downSecond;
		 
		 // check the locale so we can display the different types
		 
		 switch (getDateFormatType()) {
			case 0:
				// day month
				 firstSwitcher = (TextSwitcher) findViewById(R.id.day);
				 secondSwitcher = (TextSwitcher) findViewById(R.id.month);
				 
				 upFirst = (FlatRoundPickerButton) findViewById(R.id.dayP);
				 downFirst = (FlatRoundPickerButton) findViewById(R.id.dayM);
				 upSecond = (FlatRoundPickerButton) findViewById(R.id.monthP);
				 downSecond = (FlatRoundPickerButton) findViewById(R.id.monthM);
				
				break;
			case 1:
				// month day
				 firstSwitcher = (TextSwitcher) findViewById(R.id.month);
				 secondSwitcher = (TextSwitcher) findViewById(R.id.day);
				 
				 upFirst = (FlatRoundPickerButton) findViewById(R.id.monthP);
				 downFirst = (FlatRoundPickerButton) findViewById(R.id.monthM);
				 upSecond = (FlatRoundPickerButton) findViewById(R.id.dayP);
				 downSecond = (FlatRoundPickerButton) findViewById(R.id.dayM);
				
				break;
			default:
				 firstSwitcher = (TextSwitcher) findViewById(R.id.day);
				 secondSwitcher = (TextSwitcher) findViewById(R.id.month);
				 
				 upFirst = (FlatRoundPickerButton) findViewById(R.id.dayP);
				 downFirst = (FlatRoundPickerButton) findViewById(R.id.dayM);
				 upSecond = (FlatRoundPickerButton) findViewById(R.id.monthP);
				 downSecond = (FlatRoundPickerButton) findViewById(R.id.monthM);
				
				break;
		}
		 
		 
		// Each switcher needs a factory before updateViews first calls setText; all three build
		// 22sp TextViews in the theme text color.
		firstSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView pickerText = new TextView(DateDialog.this);
		        pickerText.setTextSize(22);
		        pickerText.setTextColor(getResources().getColor(R.color.text_color));
		        
		        return pickerText;
			}
		});
		
		secondSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView pickerText = new TextView(DateDialog.this);
		        pickerText.setTextSize(22);
		        pickerText.setTextColor(getResources().getColor(R.color.text_color));
		        
		        return pickerText;
			}
		});
		
		yearSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView pickerText = new TextView(DateDialog.this);
		        pickerText.setTextSize(22);
		        pickerText.setTextColor(getResources().getColor(R.color.text_color));
		        
		        return pickerText;
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// return the selected day, month and year
				Intent intent = new Intent();
				// Values are read from the Calendar after any lenient rollover, so the result
				// holds a normalised date; the month stays zero-based.
				intent.putExtra("CALENDAR_TIME_DAY", DateDialog.this.calendar.get(Calendar.DAY_OF_MONTH));
				intent.putExtra("CALENDAR_TIME_MONTH", DateDialog.this.calendar.get(Calendar.MONTH));
				intent.putExtra("CALENDAR_TIME_YEAR", DateDialog.this.calendar.get(Calendar.YEAR));
				
				((Activity) hostContext).setResult(Activity.RESULT_OK,intent);
				
				((Activity) hostContext).finish();
			    finish();
			}
		});
		
		upFirst.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
			
			@Override
			public void onPress() {
				// add carries into the month and year, so 31 December plus one day gives 1 January
				// of the next year.
				DateDialog.this.calendar.add(Calendar.DAY_OF_YEAR, 1);
				updateViews();
				
			}
		});
		
		downFirst.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
			
			@Override
			public void onPress() {
				DateDialog.this.calendar.add(Calendar.DAY_OF_YEAR, -1);
				updateViews();
				
			}
		});
		
		upSecond.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
			
			@Override
			public void onPress() {
				// Adding a month keeps the day if it fits and otherwise clamps it: 31 January plus
				// one month gives 28 February, or 29 in a leap year.
				DateDialog.this.calendar.add(Calendar.MONTH, 1);
				updateViews();
			}
		});
		
		downSecond.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
			
			@Override
			public void onPress() {
				DateDialog.this.calendar.add(Calendar.MONTH, -1);
				updateViews();
			}
		});
		
		upYear.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
			
			@Override
			public void onPress() {
				// A 29 February date moved by one year clamps to 28 February.
				DateDialog.this.calendar.add(Calendar.YEAR, 1);
				updateViews();
				
			}
		});
		
		downYear.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
			
			@Override
			public void onPress() {
				DateDialog.this.calendar.add(Calendar.YEAR, -1);
				updateViews();
				
			}
		});
		
		// Draws the starting date once the factories and listeners are in place.
		updateViews();
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}



	private void updateViews() {
		// The first slot shows the day number and the second the month name, whichever layout slot
		// the switch bound each to.
		firstSwitcher.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		secondSwitcher.setText(monthFormat.format(calendar.getTimeInMillis()));

		yearSwitcher.setText(String.valueOf(calendar.get(Calendar.YEAR)));
	}
	
	/**
	 * Returns 0 when the locale's short date format puts the day first and 1 when it puts the
	 * month first. Any other shape, such as a year-first format, falls back to 0 and logs an
	 * error.
	 */
	public static int getDateFormatType() {
		String[] es = null;
		
		try {
			// format 10 December to see whether the day or the month comes first
			
			Calendar cal = Calendar.getInstance();
			// Day 10 and month 12 differ, so whichever number leads reveals the order; the current
			// year is kept.
			cal.set(Calendar.MONTH, Calendar.DECEMBER);
			cal.set(Calendar.DAY_OF_MONTH, 10);
			String orderFormat = DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTimeInMillis());
			// Splits on each non-digit, so 12/10/24 gives [12, 10, 24] and 10.12.2024 gives [10,
			// 12, 2024].
			es = orderFormat.split("\\D");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}
		
		// Needs exactly three numeric parts; 2024/12/10 leads with 2024 and falls through to the
		// default.
		if (es != null && es.length == 3 && es[0].equals("10")) {
			return 0;
		} else if (es != null && es.length == 3 && es[0].equals("12")) {
			return 1;
		} else {
			// default to the day-first type
			AppLog.logErrorWithTag(TAG, "Unsupported date format, getting the default type");
			return 0;
		}
	}
	
	/**
	 * Implements the interface's factory with a 22sp TextView; the switchers in onCreate are given
	 * their own anonymous factories instead.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(this);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		return t;
	}
	
	public void onActionButtonClick(View v) {
	    }

}

/*
 * Activity shown as a dimmed, title-less dialog for picking an hour and minute. It reads the
 * starting time and an optional title from intent extras into a Calendar. Four picker buttons add
 * or subtract one hour or minute through Calendar.add and redraw after each change. Save returns
 * the hour of day and the minute as extras with RESULT_OK and finishes. createIntent builds the
 * matching start intent with the two numeric extras; the title extra, hourDayLabel, is only read
 * here.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Calendar;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public class HourDialog extends FragmentActivity
    implements ViewSwitcher.ViewFactory {

    private static final String TAG = HourDialog.class.getSimpleName();

    private TextSwitcher hourSwitcher;
    private TextSwitcher minuteSwitcher;
    private TextView label;
    private TextView amPmLabel;

    protected FlatButton saveButton;

    /**
     * Holds the picked time; only HOUR_OF_DAY and MINUTE are read back, and the date fields just
     * absorb carries.
     */
    private Calendar calendar;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hour_dialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Together with FLAG_DIM_BEHIND, this dims the activity underneath to 80 percent.
        params.dimAmount = 0.8f;
        Window win = getWindow();
        win.setAttributes(params);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Bundle extras = getIntent().getExtras();
        // Missing extras default to 00:00 and an empty title, which keeps the layout's own label
        // text.
        int hourDay = extras.getInt("hourDay", 0);
        int minuteDay = extras.getInt("minuteDay", 0);
        String hourLabel = extras.getString("hourDayLabel", "");

        calendar = Calendar.getInstance();
        // Only these two fields are set and the date stays today, so changes that cross midnight
        // just move the date.
        calendar.set(Calendar.MINUTE, minuteDay);
        calendar.set(Calendar.HOUR_OF_DAY, hourDay);

        label = (TextView) findViewById(R.id.label);
        hourSwitcher = (TextSwitcher) findViewById(R.id.hours);
        minuteSwitcher = (TextSwitcher) findViewById(R.id.minutes);
        amPmLabel = (TextView) findViewById(R.id.am_pm);
        saveButton = (FlatButton) findViewById(R.id.save_date);

        FlatRoundPickerButton hourPlus = (FlatRoundPickerButton) findViewById(R.id.hourP);
        FlatRoundPickerButton hourMinus = (FlatRoundPickerButton) findViewById(R.id.hourM);

        FlatRoundPickerButton minutePlus = (FlatRoundPickerButton) findViewById(R.id.minuteP);
        FlatRoundPickerButton minuteMinus = (FlatRoundPickerButton) findViewById(R.id.minuteM);

        hourSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(HourDialog.this);
                t.setTextSize(22);
                t.setTextColor(getResources().getColor(R.color.text_color));
                return t;
            }
        });

        minuteSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(HourDialog.this);
                t.setTextSize(22);
                t.setTextColor(getResources().getColor(R.color.text_color));
                return t;
            }
        });

        if (!TextUtils.isEmpty(hourLabel)) {
            label.setText(hourLabel);
        }

        hourPlus.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
            public void onPress() {
                // Calendar.add carries across midnight: 23:30 plus one hour reads back as 00:30.
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                updateDisplay();
            }
        });

        hourMinus.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
            public void onPress() {
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                updateDisplay();
            }
        });

        minutePlus.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
            public void onPress() {
                // Minutes carry into the hour: 10:59 plus one minute becomes 11:00, and 00:00
                // minus one minute gives 23:59.
                calendar.add(Calendar.MINUTE, 1);
                updateDisplay();
            }
        });

        minuteMinus.setOnPressListener(new FlatRoundPickerButton.OnPressListener() {
            public void onPress() {
                calendar.add(Calendar.MINUTE, -1);
                updateDisplay();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // These keys match the ones read in onCreate and set by createIntent, so the
                // caller can feed the result back in.
                intent.putExtra("hourDay", calendar.get(Calendar.HOUR_OF_DAY));
                intent.putExtra("minuteDay", calendar.get(Calendar.MINUTE));

                setResult(RESULT_OK, intent);
                finish();
                HourDialog.this.finish();
            }
        });

        updateDisplay();
    }

    private void updateDisplay() {
        int minute = calendar.get(Calendar.MINUTE);
        // In 24-hour mode hours run from 00 to 23 and the AM/PM label is hidden. Otherwise
        // Calendar.HOUR gives 0 to 11, and 0 is shown as 12.
        int hour = 12;

        if (DateFormat.is24HourFormat(this)) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            amPmLabel.setVisibility(View.GONE);
        } else {
            hour = calendar.get(Calendar.HOUR);

            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                amPmLabel.setText(R.string.time_am);

                // Midnight: HOUR_OF_DAY 0 shows as 12 AM.
                if (hour == 0) {
                    hour = 12;
                }

            } else {
                amPmLabel.setText(R.string.time_pm);

                // Noon: HOUR_OF_DAY 12 gives HOUR 0 and shows as 12 PM, while 13:05 shows 01 with
                // PM.
                if (hour == 0) {
                    hour = 12;
                }
            }
        }

        String htxt = AndroidUtils.TimeFormat.twoDigits(hour);
        String mtxt = AndroidUtils.TimeFormat.twoDigits(minute);

        // setCurrentText replaces the text without running the switchers' animations.
        hourSwitcher.setCurrentText(htxt);
        minuteSwitcher.setCurrentText(mtxt);
    }

    /**
     * This ViewSwitcher.ViewFactory implementation produces a centred 22 sp TextView; the two
     * switchers above are given their own factories.
     */
    @Override
    public View makeView() {
        TextView txtView = new TextView(this);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        txtView.setGravity(Gravity.CENTER);
        return txtView;
    }

    /**
     * Its name matches the default click callback name that FlatRoundButton passes to its listener
     * when a layout gives no android:onClick.
     */
    public void onActionButtonClick(View view) {
        
    }

    public static Intent createIntent(Context context, int hourDay, int minuteDay) {
        Intent intent = new Intent(context, HourDialog.class);
        intent.putExtra("hourDay", hourDay);
        intent.putExtra("minuteDay", minuteDay);
        return intent;
    }
}

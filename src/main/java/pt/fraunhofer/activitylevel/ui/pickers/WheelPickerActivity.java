package pt.fraunhofer.activitylevel.ui.pickers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yanzhenjie.wheel.OnWheelChangedListener;
import com.yanzhenjie.wheel.OnWheelClickedListener;
import com.yanzhenjie.wheel.WheelView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/**
 * Lets the user pick one entry from a list of labels and returns its index to the caller under
 * EXTRA_PICKED_OPTION.
 */
public class WheelPickerActivity extends AppCompatActivity {

	private static final String CLASS_NAME = "WheelPickerActivity";

	// Data extra keys
	private static final String EXTRA_TITLE                      = CLASS_NAME + ".title";
	private static final String EXTRA_DESCRIPTION                = CLASS_NAME + ".description";
	private static final String EXTRA_LABELS                     = CLASS_NAME + ".labels";
	private static final String EXTRA_UNIT                       = CLASS_NAME + ".unit";
	private static final String EXTRA_UNITS_PLURAL               = CLASS_NAME + ".units_plural";
	private static final String EXTRA_SELECTED                   = CLASS_NAME + ".selected";
	public static final  String EXTRA_PICKED_OPTION              = CLASS_NAME + ".picked_option";
	/**
	 * Unlike the other keys, this one has no class-name prefix. Its presence alone selects the
	 * string-unit adapter.
	 */
	private static final String INTENT_KEY_UNIT_STRING           = ".unit_string";
	private WheelView       wheelView;
	private WheelPickerAdapter adapter;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.wheel_picker_activity );

		// Configure the status bar when the SDK allows styling of the system UI.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			Window window = getWindow();
			window.setStatusBarColor( ContextCompat.getColor( this, R.color.light_activity_color ) );
			window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
		}

		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		wheelView = findViewById( R.id.wheel_view );
		TextView descriptionView = findViewById( R.id.description );

		// Configure the toolbar and its title.
		toolbar.setTitle( getIntent().getIntExtra( EXTRA_TITLE, R.string.invalid_input_value ) );
		setSupportActionBar( toolbar );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		// If the unit to be used is a string, these intent variable assignment will be invoked.
		if( getIntent().hasExtra( INTENT_KEY_UNIT_STRING )) {
			adapter = new WheelPickerAdapter( this, getIntent().getStringArrayExtra( EXTRA_LABELS ), getIntent().getStringExtra( INTENT_KEY_UNIT_STRING ),
					getIntent().getIntExtra( EXTRA_SELECTED, 0) );

		// By default, the unit to be used is the EXTRA_UNIT.
		} else {
			adapter = new WheelPickerAdapter( this, getIntent().getStringArrayExtra( EXTRA_LABELS ), getIntent().getIntExtra( EXTRA_UNIT, 0 ),
					getIntent().getBooleanExtra( EXTRA_UNITS_PLURAL, false ), getIntent().getIntExtra( EXTRA_SELECTED, 0) );
		}


		// Config the wheel view.
		wheelView.setAdapter( adapter );
		// Uses the same extra as the adapter's initial highlight, so the wheel position and the
		// highlighted row start out equal.
		wheelView.setCurrentItem( getIntent().getIntExtra( EXTRA_SELECTED, 0 ) );
		wheelView.setCenterFilter( ContextCompat.getDrawable( this, R.drawable.wheel_picker_center) );
		wheelView.setCyclic( false );
		wheelView.addClickingListener( new OnWheelClickedListener() {
			@Override
			public void onItemClicked( WheelView wheelView, int i ) {
				wheelView.setCurrentItem( i, true );
			}
		});

		// Keep the highlighted item of the adapter in sync with the wheel selection.
		// When the first or the last item is selected, the wheel stops scrolling.
		wheelView.addChangingListener( new OnWheelChangedListener() {
			@Override
			public void onChanged( WheelView wheelView, int i, int i1 ) {
				Log.d( CLASS_NAME, "onChanged() called with: wheelView = [" + wheelView + "], i = [" + i + "], i1 = [" + i1 + "]" );
				// i1 is the new index. The adapter's selected index decides which row shows the
				// unit and the brighter colors.
				adapter.setSelectedIndex( i1 );
				if( i1 == 0 || i1 == adapter.getItemsCount() - 1 ) {
					// The parameter named wheelView shadows the field, so the activity's field is
					// reached explicitly.
					WheelPickerActivity.this.wheelView.stopScrolling();
				}
			}
		} );


		// Set the description text.
		descriptionView.setText( getIntent().getIntExtra( EXTRA_DESCRIPTION, R.string.invalid_input_value ) );

		// Listener associated to the done button that allows the selection of the given value.
		findViewById( R.id.done ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Pass the picked option in an intent extra and finish.
				Intent intent = new Intent();
				// The result is an index into the labels array, not the label text, so callers map
				// it back themselves.
				intent.putExtra( EXTRA_PICKED_OPTION, wheelView.getCurrentItem() );
				setResult( RESULT_OK, intent );
				finish();
			}
		} );
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Apply custom status bar.
		LauncherHelper.applyStandardStatusBar( this );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle button pressed:
		// Back arrow pressed.
		switch( item.getItemId() ) {
			case android.R.id.home:
				// Leaving through the toolbar arrow returns no result data.
				setResult( RESULT_CANCELED );
				finish();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	/**
	 * This method created an intent that should be used to launch this activity.
	 *
	 * @param context       The context from which we will start this activity.
	 * @param title         The resource id for the title we will display in the toolbar.
	 * @param unit          The resource id for the unit to be used in the adapter.
	 * @param unitsPlural   Whether the unit resource is a plurals resource.
	 * @param description   The resource id for the description we will be displayed in the bottom sheet.
	 * @param labels        The values that will be displayed in the wheel.
	 * @param selectedIndex The the value of selected item in the wheel.
	 */
	public static Intent createIntent( Context context, int title, int unit, boolean unitsPlural, int description, String[] labels, int selectedIndex ) {
		// When unitsPlural is true, unit must be a plurals resource and every label must parse as
		// an int, because the adapter passes the selected label to Integer.parseInt.
		Intent intent = new Intent( context, WheelPickerActivity.class );
		intent.putExtra( EXTRA_TITLE, title );
		intent.putExtra( EXTRA_DESCRIPTION, description );
		intent.putExtra( EXTRA_LABELS, labels );
		intent.putExtra( EXTRA_UNITS_PLURAL, unitsPlural );
		intent.putExtra( EXTRA_UNIT, unit );
		intent.putExtra( EXTRA_SELECTED, selectedIndex );
		return intent;
	}

	/**
	 * This method created an intent that should be used to launch this activity.
	 * Unlike the other intent, this one accepts a string as an unit.
	 *
	 * @param context The context from which we will start this activity.
	 * @param title The resource id for the title we will display in the toolbar.
	 * @param unitString The unit to be used in the adapter as a string.
	 * @param description The resource id for the description we will be displayed in the bottom sheet.
	 * @param labels The values that will be displayed in the wheel.
	 * @param selectedIndex The the value of selected item in the wheel.
	 */
	public static Intent createIntentWithUnit( Context context, int title, String unitString, int description, String[] labels, int selectedIndex ) {
		// Sets no EXTRA_UNIT or EXTRA_UNITS_PLURAL. The string key alone decides which adapter is
		// built.
		Intent intent = new Intent( context, WheelPickerActivity.class );
		intent.putExtra( EXTRA_TITLE, title );
		intent.putExtra( EXTRA_DESCRIPTION, description );
		intent.putExtra( INTENT_KEY_UNIT_STRING, unitString);
		intent.putExtra( EXTRA_LABELS, labels );
		intent.putExtra( EXTRA_SELECTED, selectedIndex );
		return intent;
	}

}

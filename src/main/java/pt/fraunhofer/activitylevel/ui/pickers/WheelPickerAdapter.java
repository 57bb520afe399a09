package pt.fraunhofer.activitylevel.ui.pickers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.fraunhofer.homesmartcompanion.R;

/**
 * selectedIndex decides which row shows the unit and how each value is colored. It must be updated
 * on every wheel change.
 */
public class WheelPickerAdapter extends com.yanzhenjie.wheel.adapters.AbstractWheelAdapter {

	private Context context;
	private boolean useQuantity;

	private String unitString;
	private int  unitResId;
	private int    selectedIndex;
	private String[] values;

	WheelPickerAdapter( Context context, String[] values, int unitResId, boolean useQuantity, int selectedIndex ) {
		this.context = context;
		this.values = values;
		this.useQuantity = useQuantity;
		this.unitResId = unitResId;
		this.selectedIndex = selectedIndex;
	}

	// This constructor is for cases where the unit is a String
	WheelPickerAdapter( Context context, String[] values, String unitString, int selectedIndex ) {
		this.context = context;
		this.values = values;
		// useQuantity stays false here, so a string unit never goes through plurals.
		this.unitResId = 0;
		this.unitString = unitString;
		this.selectedIndex = selectedIndex;
	}

	void setSelectedIndex( int selectedIndex ) {
		this.selectedIndex = selectedIndex;
		notifyDataChangedEvent();
	}

	// Number of values shown in the wheel.
	@Override
	public int getItemsCount() {
		return values.length;
	}

	// Builds the row for the value at the given index.
	@Override
	public View getItem( int index, View view, ViewGroup parent ) {
		// Indexes outside values produce no row.
		if( index >= 0 && index < getItemsCount() ) {
			if( view == null ) {
				view = ( (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.wheel_picker_row, parent, false );
			}

			// Load the value.
			TextView valueView = view.findViewById( R.id.value );
			valueView.setText( values[index] );

			// Set the unit.
			TextView unitView = view.findViewById( R.id.unit );
			// The unit shows only on the selected row, and only if a unit was given. 0 means no
			// resource, since Android never assigns resource id 0.
			if( ( unitResId == 0 && unitString == null ) || selectedIndex != index ) {
				unitView.setVisibility( View.GONE );
			} else {
				unitView.setVisibility( View.VISIBLE );
				// Use the unit string when given, otherwise the unit resource.
				if( unitResId == 0 && unitString != null ) {
					unitView.setText( unitString );
				} else {
					// With plurals, the selected label is parsed as the quantity, e.g. label "1"
					// picks the singular form. A non-numeric label throws NumberFormatException.
					unitView.setText( useQuantity ? context.getResources().getQuantityText( unitResId,
							Integer.parseInt( values[index] ) ) : context.getString( unitResId ) );
				}
			}

			// Values next to the selected one are white20, the other non-selected values are white50.
			if( selectedIndex - 1 == index || selectedIndex + 1 == index ) {
				valueView.setTextColor( ContextCompat.getColor( context, R.color.white20 ) );
			} else if( selectedIndex != index ) {
				valueView.setTextColor( ContextCompat.getColor( context, R.color.white50 ) );
			} else {
				// The selected value is fully white.
				valueView.setTextColor( ContextCompat.getColor( context, R.color.white ) );
			}
			return view;
		} else {
			return null;
		}
	}

	// Builds an empty row.
	@Override
	public View getEmptyItem( View view, ViewGroup parent ) {
		if( view == null ) {
			return ( (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.wheel_picker_row, parent, false );
		}
		return view;
	}
}

/*
 * Shows up to five action buttons and a cancel button, each with a label and an icon, on a dimmed
 * window that slides up. The caller sets the buttons through intent extras. onCreate binds the
 * button fields first, then applyIntentExtras fills them in, either from two parallel arrays or
 * from one label and drawable-id pair per button. A click in onActionButtonClick returns the
 * chosen button's zero-based index as the result, or a cancelled result, then finish plays the
 * slide-down exit.
 */
package pt.fraunhofer.smartcompanion.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public class ScActionButtonLinearLayoutSlidingActivity extends Activity {

	/**
	 * Used as the prefix of the exception message when the label and drawable arrays differ in
	 * length.
	 */
	public static final String TAG = ScActionButtonLinearLayoutSlidingActivity.class.getSimpleName();
	
	private FlatButton button1;
	private FlatButton button2;
	private FlatButton button3;
	private FlatButton button4;
	private FlatButton button5;
	private FlatButton cancelButton;
	
	/**
	 * setContentView must come before findButtons so the ids can be found, and findButtons must
	 * come before applyIntentExtras because every setButtonN call uses the bound fields.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.sc_action_button_linear_layout_sliding_activity );
		
		// A dimAmount of 0.85 only takes effect together with FLAG_DIM_BEHIND; passing 0 as the
		// exit animation leaves the previous activity still while this one slides up over it.
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.dimAmount = 0.85f;
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		overridePendingTransition( R.anim.slide_up, 0 );
		
		findButtons();
		
		applyIntentExtras();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The transition override is placed after super.finish so that slide_down plays as this
		// activity's exit animation.
		overridePendingTransition( 0, R.anim.slide_down );
	}
	
	private void findButtons() {
		button1 = (FlatButton) findViewById( R.id.actionButton1 );
		button2 = (FlatButton) findViewById( R.id.actionButton2 );
		button3 = (FlatButton) findViewById( R.id.actionButton3 );
		button4 = (FlatButton) findViewById( R.id.actionButton4 );
		button5 = (FlatButton) findViewById( R.id.actionButton5 );
		cancelButton = (FlatButton) findViewById( R.id.actionButtonCancel );
	}
	
	/**
	 * When both array extras are present, the array mode is used and the per-button keys are
	 * ignored. If only one of the two arrays is present, the code falls back to the per-button
	 * keys.
	 */
	private void applyIntentExtras() {

		Intent intent = getIntent();

		if ( intent.getStringArrayExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_STRING_ARRAY_KEY" ) != null &&
		     intent.getIntArrayExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_DRAWABLE_ID_ARRAY_KEY" ) != null ) {

			String[] buttonLabels = intent.getStringArrayExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_STRING_ARRAY_KEY" );
			int[] drawableIds = intent.getIntArrayExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_LABEL_DRAWABLE_ID_ARRAY_KEY" );

			// The arrays are paired by index, so a different count would attach a label to the
			// wrong icon or to no icon at all.
			if ( buttonLabels.length != drawableIds.length ) {
				throw new RuntimeException( TAG + ": your Action Button labels and drawable ID do not match in number! Please ensure you are matching each label with a corresponding drawable ID." );
			}

			try {

				// Index 0 to 4 map to buttons 1 to 5 and index 5 maps to the cancel button. For
				// example, with three labels and three ids, buttons 1 to 3 are set and reading
				// index 3 throws before button 4 is touched.
				setButton1( buttonLabels[0], ContextCompat.getDrawable( this, drawableIds[0] ) );
				setButton2( buttonLabels[1], ContextCompat.getDrawable( this, drawableIds[1] ) );
				setButton3( buttonLabels[2], ContextCompat.getDrawable( this, drawableIds[2] ) );
				setButton4( buttonLabels[3], ContextCompat.getDrawable( this, drawableIds[3] ) );
				setButton5( buttonLabels[4], ContextCompat.getDrawable( this, drawableIds[4] ) );
				setCancelButton( buttonLabels[5], ContextCompat.getDrawable( this, drawableIds[5] ) );

			} catch ( ArrayIndexOutOfBoundsException e ) {
				// fewer than six buttons were supplied; the rest stay hidden
			}

		} else {
			
			// A button is set only when its label is non-null and its drawable id differs from the
			// -1 default. A missing id extra returns -1, so a label alone is not enough.
			if ( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_1_PROPERTIES_LABEL_KEY" ) != null &&
			     intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_1_PROPERTIES_DRAWABLE_ID_KEY", -1 ) != -1 ) {
				
				setButton1( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_1_PROPERTIES_LABEL_KEY" ), ContextCompat.getDrawable( this, intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_1_PROPERTIES_DRAWABLE_ID_KEY", -1 ) ) );
			
			}
			
			if ( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_2_PROPERTIES_LABEL_KEY" ) != null &&
			     intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_2_PROPERTIES_DRAWABLE_ID_KEY", -1 ) != -1 ) {
				
				setButton2( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_2_PROPERTIES_LABEL_KEY" ), ContextCompat.getDrawable( this, intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_2_PROPERTIES_DRAWABLE_ID_KEY", -1 ) ) );
			
			}
			
			if ( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_3_PROPERTIES_LABEL_KEY" ) != null &&
			     intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_3_PROPERTIES_DRAWABLE_ID_KEY", -1 ) != -1 ) {
				
				setButton3( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_3_PROPERTIES_LABEL_KEY" ), ContextCompat.getDrawable( this, intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_3_PROPERTIES_DRAWABLE_ID_KEY", -1 ) ) );
			
			}
			
			if ( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_4_PROPERTIES_LABEL_KEY" ) != null &&
			     intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_4_PROPERTIES_DRAWABLE_ID_KEY", -1 ) != -1 ) {
				
				setButton4( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_4_PROPERTIES_LABEL_KEY" ), ContextCompat.getDrawable( this, intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_4_PROPERTIES_DRAWABLE_ID_KEY", -1 ) ) );
			
			}
			
			if ( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_5_PROPERTIES_LABEL_KEY" ) != null &&
			     intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_5_PROPERTIES_DRAWABLE_ID_KEY", -1 ) != -1 ) {
				
				setButton5( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_5_PROPERTIES_LABEL_KEY" ), ContextCompat.getDrawable( this, intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_5_PROPERTIES_DRAWABLE_ID_KEY", -1 ) ) );
			
			}
			
			if ( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_LABEL_KEY" ) != null &&
			     intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_DRAWABLE_ID_KEY", -1 ) != -1 ) {
				
				setCancelButton( intent.getStringExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_LABEL_KEY" ), ContextCompat.getDrawable( this, intent.getIntExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_DRAWABLE_ID_KEY", -1 ) ) );
			
			}
			
		}

		// This step runs after either mode and can only make the cancel button visible. It keeps
		// whatever label and icon the button already has.
		if ( intent.getBooleanExtra( "pt.fraunhofer.smartcompanion.lib.ACTION_BUTTON_CANCEL_PROPERTIES_USE_DEFAULT_KEY", false ) ) {
			showCancelButton();
		}

	}
	
	/**
	 * Each setter writes both text and icon and then forces the button to VISIBLE. Calling one
	 * again replaces the earlier values.
	 */
	public void setButton1( CharSequence label, Drawable icon ) {
		button1.setText( label );
		button1.setDrawable( icon );
		button1.setVisibility( View.VISIBLE );
	}
	
	public void setButton2( CharSequence label, Drawable icon ) {
		button2.setText( label );
		button2.setDrawable( icon );
		button2.setVisibility( View.VISIBLE );
	}
	
	public void setButton3( CharSequence label, Drawable icon ) {
		button3.setText( label );
		button3.setDrawable( icon );
		button3.setVisibility( View.VISIBLE );
	}
	
	public void setButton4( CharSequence label, Drawable icon ) {
		button4.setText( label );
		button4.setDrawable( icon );
		button4.setVisibility( View.VISIBLE );
	}
	
	public void setButton5( CharSequence label, Drawable icon ) {
		button5.setText( label );
		button5.setDrawable( icon );
		button5.setVisibility( View.VISIBLE );
	}
	
	public void setCancelButton( CharSequence label, Drawable icon ) {
		cancelButton.setText( label );
		cancelButton.setDrawable( icon );
		cancelButton.setVisibility( View.VISIBLE );
	}
	
	public void showCancelButton() {
		cancelButton.setVisibility( View.VISIBLE );
	}
	
	/**
	 * Buttons 1 to 5 map to options 0 to 4. The cancel button, or any other view, gives
	 * RESULT_CANCELED and adds no option extra.
	 */
	public void onActionButtonClick( View view ) {
		
		int id = view.getId();
		int resultCode = Activity.RESULT_OK;
		int option = -1;
		
		if ( id == R.id.actionButton1 ) {
			option = 0;
		} else if ( id == R.id.actionButton2 ) {
			option = 1;
		} else if ( id == R.id.actionButton3 ) {
			option = 2;
		} else if ( id == R.id.actionButton4 ) {
			option = 3;
		} else if ( id == R.id.actionButton5 ) {
			option = 4;
		} else if ( id == R.id.actionButtonCancel ) {
			option = -1;
			resultCode = Activity.RESULT_CANCELED;
		} else {
			option = -1;
			resultCode = Activity.RESULT_CANCELED;
		}
		
		// The result reuses the launching intent, so the caller gets back the extras it sent along
		// with the option key.
		Intent intent = getIntent();

		if ( option != -1 ) {
			intent.putExtra( "pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", option );
		}
		
		setResult( resultCode, intent );

		finish();
		
	}
	
}

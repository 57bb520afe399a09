package pt.fraunhofer.calls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telecom.TelecomManager;
import android.view.View;

import pt.fraunhofer.contacts.ViewFavouritesActivity;
import pt.fraunhofer.homesmartcompanion.PermissionsActivity;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/**
 * Main activity of the calls feature.
 * <ul>
 * <li>Starts the {@link CallLogMenuActivity} activity from its call log button</li>
 * <li>Starts the {@link ViewFavouritesActivity} activity from its contacts button</li>
 * <li>Starts the {@link InsertNumberActivity} activity from its number button</li>
 * </ul>
 */
public class CallsMainActivity extends FragmentActivity {

	public static final String 					TAG =
			CallsMainActivity.class.getSimpleName();
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).showInCallScreen(false);
        // The first-start setup (permissions, agreements) opens before the layout is set, and
        // only while it is still needed.
        if(PermissionsActivity.needsSetup(this))
            startActivity(new Intent(this, PermissionsActivity.class));

        setContentView(2132672559);
        LauncherHelper.applyStandardStatusBar(this);
    }

	public void onActionButtonClick(View view)
	{
		switch(view.getId())
		{
			case 2131297020:
				startActivity(new Intent(this, CallLogMenuActivity.class));
			break;
			case 2131296578:
				startActivity(new Intent(this, ViewFavouritesActivity.class));
			break;
			case 2131296923:
				Intent insert = new Intent(this, InsertNumberActivity.class);
				// Only the number screen gets an extra, a validation reference of 4; the other two
				// buttons start their screens with none.
				insert.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 4);
				startActivity(insert);
			break;
		}
	}

}

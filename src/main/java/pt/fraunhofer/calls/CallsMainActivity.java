package pt.fraunhofer.calls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import o.CallLogMenuActivity;
import o.CallContactsActivity;
import o.StartupTask;
import o.ActivityDecorator;
import o.BaseActivity;

import pt.fraunhofer.calls.dialer.domain.CallService;

/**
 * Main activity of the calls feature.
 * <ul>
 * <li>Starts the {@link CallLogMenuActivity} activity from its call log button</li>
 * <li>Starts the {@link CallContactsActivity} activity from its contacts button</li>
 * <li>Starts the {@link InsertNumberActivity} activity from its number button</li>
 * </ul>
 */
public class CallsMainActivity extends BaseActivity {

	public static final String 					TAG =
			CallsMainActivity.class.getSimpleName();
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		CallService.showInCallScreen(this);
        // Pending startup work runs before the layout is set, and only while StartupTask reports
        // it pending.
        if(StartupTask.isPending(this))
            StartupTask.execute(this);

        setContentView(2132672559);
        ActivityDecorator.decorate(this);
    }

	public void onActionButtonClick(View view)
	{
		switch(view.getId())
		{
			case 2131297020:
				startActivity(new Intent(this, CallLogMenuActivity.class));
			break;
			case 2131296578:
				startActivity(new Intent(this, CallContactsActivity.class));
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

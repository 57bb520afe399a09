package pt.fraunhofer.calls;

import android.app.Activity;
import android.widget.Button;

import o.SettingsEvents;
import o.DialpadBaseActivity;
import o.NumberSettings;

public class InsertNumberActivity extends DialpadBaseActivity {

    @Override
    public void onResume() {
        super.onResume();
        
        String number = getIntent().getDataString();
        if(number != null) {
            // Only the first "tel:" is removed, e.g. "tel:123" becomes "123"; data without it is
            // used as given.
            number = number.replaceFirst("tel:", "");
            dialpadModel.number = number;
            numberText.setText(dialpadModel.number);
        }
        

        Button confirm = (Button) findViewById(2131296401);
        confirm.setText(2132934668);
    }

    @Override
    public final void onConfirm() {
        String number = dialpadModel.number;
        
        if (number.isEmpty()) {
            showEmptyNumberWarning();
            return;
        }

        // Validation is skipped when there is no validator; the empty check above still applies.
        if (validator != null && numberText.getText() != null) {
            boolean isNumberValid = validator.validate(numberText.getText().toString());
            if (!isNumberValid) {
                String message = validator.getErrorMessage(InsertNumberActivity.this);
                showErrorMessage(message);
                return;
            }
        }
        
        // The result is set and the screen closes only if saving succeeds; otherwise it stays
        // open.
        if(NumberSettings.Store.save(this, dialpadModel.number))
        {
            SettingsEvents.notifyChanged();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}

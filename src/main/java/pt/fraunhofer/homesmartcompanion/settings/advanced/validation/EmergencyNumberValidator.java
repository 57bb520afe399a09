/*
 * Validates a string as an emergency number. The value must pass the platform's emergency-number
 * check before the inherited validation runs, and a failure yields a localized dialog message.
 * Parcel support carries only the inherited required flag and maxLength, written and read in the
 * same order. CREATOR rebuilds instances through the private Parcel constructor.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.validation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.validation.PatternValidator;

public class EmergencyNumberValidator extends PatternValidator<String> implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        public PatternValidator createValidator(Parcel in) {
            return new EmergencyNumberValidator(in);
        }

        public PatternValidator[] createValidatorArray(int size) {
            return new EmergencyNumberValidator[size];
        }

        @Override
        public PatternValidator createFromParcel(Parcel in) {
            return createValidator(in);
        }

        @Override
        public PatternValidator[] newArray(int size) {
            return createValidatorArray(size);
        }
    };

    public EmergencyNumberValidator() {}

    private EmergencyNumberValidator(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public boolean validate(String value) {
        // The platform check comes first, so a non-emergency number is rejected without reaching
        // the inherited validate.
        if (!PhoneNumberUtils.isEmergencyNumber(value)) {
            return false;
        }
        return super.validate(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel: required is stored as int 1 or 0, then maxLength.
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(maxLength);
    }

    private void readFromParcel(Parcel in) {
        // Any stored value other than 1 reads back as not required.
        required = in.readInt() == 1;
        maxLength = in.readInt();
    }

    @Override
    public String getErrorMessage(Context context) {
        return context.getString(R.string.invalid_emergency_dialog_text);
    }
}

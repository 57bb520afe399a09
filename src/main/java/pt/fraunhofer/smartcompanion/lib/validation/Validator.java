package pt.fraunhofer.smartcompanion.lib.validation;

import android.content.Context;
import android.util.Patterns;

import pt.fraunhofer.smartcompanion.lib.R;

/**
 * Checks the text typed in the input screens. Callers name a validator by its reference (the
 * VALIDATION_REF_EXTRA int) or pass a Parcelable subclass.
 */
public abstract class Validator {

	private static final String PHONE_PATTERN = "\\+?[0-9*#]+";

	/**
	 * 1 free text or count (optional), 2 person name, 3 e-mail, 4 phone number, 5 name of a
	 * contact, medication or place, 6 city or list item, 7 own phone number (optional), 9 dosage.
	 * Any other reference gives null: no validation.
	 */
	public static Validator createValidator(int ref) {
		switch (ref) {
			case 1:
				return new PatternValidator<String>(false, 255, null, R.string.invalid_text);
			case 2:
				return new PatternValidator<String>(true, 50, "[\\p{L} .'-]+", R.string.invalid_name);
			case 3:
				return new PatternValidator<String>(true, 100, Patterns.EMAIL_ADDRESS.pattern(), R.string.invalid_email);
			case 4:
				return new PatternValidator<String>(true, 20, PHONE_PATTERN, R.string.invalid_phone_number);
			case 5:
			case 6:
				return new PatternValidator<String>(true, 50, null, R.string.invalid_text);
			case 7:
				return new PatternValidator<String>(false, 20, PHONE_PATTERN, R.string.invalid_phone_number);
			case 9:
				return new PatternValidator<String>(true, 20, null, R.string.invalid_text);
			default:
				return null;
		}
	}

	public abstract boolean validate(String value);

	public abstract String getErrorMessage(Context context);
}

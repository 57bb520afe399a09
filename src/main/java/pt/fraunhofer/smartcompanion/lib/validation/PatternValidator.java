package pt.fraunhofer.smartcompanion.lib.validation;

import android.content.Context;

/**
 * Accepts a value that is present when required, no longer than maxLength (0: no limit) and, when
 * a pattern is given, matching it. An empty optional value is always accepted.
 */
public class PatternValidator<T> extends Validator {

	protected boolean required;
	protected int maxLength;
	private String pattern;
	private int errorMessageId;

	public PatternValidator() {
	}

	public PatternValidator(boolean required, int maxLength, String pattern, int errorMessageId) {
		this.required = required;
		this.maxLength = maxLength;
		this.pattern = pattern;
		this.errorMessageId = errorMessageId;
	}

	@Override
	public boolean validate(String value) {
		String text = value == null ? "" : value.trim();
		if (text.isEmpty()) {
			return !required;
		}
		if (maxLength > 0 && text.length() > maxLength) {
			return false;
		}
		return pattern == null || text.matches(pattern);
	}

	@Override
	public String getErrorMessage(Context context) {
		return context.getString(errorMessageId);
	}
}

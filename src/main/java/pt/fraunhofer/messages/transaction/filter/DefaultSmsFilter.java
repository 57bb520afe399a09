package pt.fraunhofer.messages.transaction.filter;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.messages.helpers.DefaultSmsHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * A {@link TransactionFilter} implementation that checks if this application is the default SMS
 * application.
 */
public class DefaultSmsFilter implements TransactionFilter {

  /**
   * Tag kept as the one-letter string it is.
   */
  private static final String TAG = "b";

  @Override
  public boolean shouldSkip(Context context, Intent intent) {
    // Skips the transaction whenever this app is not the default SMS app.
    if (!DefaultSmsHelper.isDefaultSmsApp(context)) {
      AppLog.logDebugWithTag(TAG, "Not default SMS, returning now.");
      return true;
    }
    return false;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }
}

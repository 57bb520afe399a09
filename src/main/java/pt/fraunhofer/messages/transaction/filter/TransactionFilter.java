package pt.fraunhofer.messages.transaction.filter;

import android.content.Context;
import android.content.Intent;

/**
 * Interface for transaction filters.
 */
public interface TransactionFilter {

  /**
   * Check if a given transaction should be skipped.
   *
   * @param context current application context
   * @param intent intent with transaction information
   * @return true if any filter conditions were met, otherwise false
   */
  boolean shouldSkip(Context context, Intent intent);

  /**
   * Informs whether this filter is enabled or not.
   *
   * @return true if active, otherwise false
   */
  boolean isEnabled();

}

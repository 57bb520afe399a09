package pt.fraunhofer.MathUtils.exception.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * This interface represents an object that can provide a localized message.
 */

public interface Localizable
         extends
         Serializable
{

   /**
    * Get the localized String.
    * 
    * @param locale
    *           Locale in which the message should be translated.
    * @return localized String.
    */
   String getLocalizedString(Locale locale);

   /**
    * Get the non-localized String.
    * 
    * @return non-localized String.
    */
   String getSourceString();
}

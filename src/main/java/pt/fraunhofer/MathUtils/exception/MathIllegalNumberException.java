package pt.fraunhofer.MathUtils.exception;

import pt.fraunhofer.MathUtils.exception.util.Localizable;

public class MathIllegalNumberException extends MathIllegalArgumentException
{

   /** Serializable version identifier. */
   private static final long     serialVersionUID = -7447085893598031110L;

   /** Zero as an Integer. */
   protected static final Integer INTEGER_ZERO    = Integer.valueOf(0);

   /** Wrong number. */
   private final Number          argument;

   /**
    * Construct an exception for a wrong number.
    * 
    * @param specific
    *           Pattern.
    * @param wrong
    *           Number.
    * @param arguments
    *           Arguments.
    */
   protected MathIllegalNumberException(final Localizable specific, final Number wrong, final Object... arguments)
   {
      super(specific, wrong, arguments);
      // The wrong number is handed to the parent constructor ahead of the extra arguments and is
      // also kept here, so getArgument returns it as given.
      argument = wrong;
   }

   public Number getArgument()
   {
      return argument;
   }

}

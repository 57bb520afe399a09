package pt.fraunhofer.MathUtils.exception.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Array tools.
 */

public class ArrayFlattener
{
   /**
    * Processes given array, recursively extracting nested objects into the same array. This works
    * in the case the original array received as parameter has {@code Object} as type; and objects
    * at any level of nesting are arrays of the same type.
    * 
    * <pre>
    * {@code
    * final Object[] multiArray =
    *            new Object[]{ "alpha",
    *                          new Object[]{1, 2, new Object[]{3, 4}, 5},
    *                          new Object[]{new Object[]{"a", "b", new Object[]{"c"}}} };
    * 
    * Object[] flat = ArrayFlattener.flatten(multiArray);
    * }
    * </pre>
    * 
    * After execution of this code, {@code flat} contains the single object array:
    * 
    * <pre>
    * {@code {"alpha", 1, 2, 3, 4, 5, "a", "b", "c"}}
    * </pre>
    * 
    * The original array is not changed.
    * 
    * Initial array can contain {@code null} elements.
    * 
    * <pre>
    * {@code
    * final Object[] multiArrayNull = new Object[]{"beta", new Object[]{1, null}};
    * 
    * Object[] flat2 = ArrayFlattener.flatten(multiArrayNull);
    * }
    * </pre>
    * 
    * After execution of this (other) code, {@code flat2} contains the single object array:
    * 
    * <pre>
    * {@code {"beta", 1, null}}
    * </pre>
    * 
    * A {@code null} array gives an empty array.
    * 
    * @param toProcess
    *           Original array to flatten.
    * @return the array containing objects flattened.
    */
   public static Object[] flatten(final Object[] toProcess)
   {

      final List<Object> list = new ArrayList<Object>();

      if (toProcess != null)
      {
         for (final Object element : toProcess)
         {
            // Only arrays whose runtime type is Object[] or a subtype such as String[] are opened.
            // Primitive arrays such as int[] are kept as single elements.
            if (element instanceof Object[])
            {
               // Recursion goes as deep as the nesting. An array that contains itself recurses
               // until the stack overflows.
               final Object[] processed = flatten((Object[])element);
               for (final Object value : processed)
               {
                  list.add(value);
               }
            }
            else
            {
               // A null element is not an Object[], so it is kept in place.
               list.add(element);
            }

         }
      }

      // This is always a new Object[], even when the input was a String[]. A null input gives a
      // zero-length array.
      return list.toArray();
   }
}

/*
 * Holds one timestamped, indexed set of floats whose count is fixed at construction.
 */
package pt.fraunhofer.core;

/**
 * The data container class.
 */

public class SampleBuffer
{
   public long         timestamp;
   public int          index;
   public final float[] values;

   public SampleBuffer(int count)
   {
      values = new float[count];
   }
}

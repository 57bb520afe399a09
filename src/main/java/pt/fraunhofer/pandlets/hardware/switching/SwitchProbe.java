/*
 * Drives an on/off probe with a one-byte run command and a one-byte reply, which becomes one
 * sample timestamped when it is parsed.
 */
package pt.fraunhofer.pandlets.hardware.switching;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;

public class SwitchProbe extends SwitchProbeBase
{
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encodeCommand(float interval, boolean run)
    {
        // Only bit 0 is used, so the command is 0x01 to run and 0x00 to stop. toRawValue is never
        // consulted.
        byte[] rval =
        {   0};

        //Enable/Disable the acquisition
        if (run)
            rval[0] |= 1;
        else
            rval[0] &= 0xFE;

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SampleBuffer parseData(Sensor source, byte[] bytes)
    {
        SampleBuffer rval = new SampleBuffer(1);
        rval.timestamp = System.nanoTime();
        rval.index = 3;

        // The byte is widened with its sign, so 0xFF arrives as -1.0.
        float[] values =
        {   bytes[0]};
        System.arraycopy(values, 0, rval.values, 0, rval.values.length);

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int toRawValue(float interval)
    {
        /*
         * No range settings for this probe
         */
        return 0;
    }
}

/*
 * Validates and encodes a two-field actuator command made of a type from 0 to 3 and an argument.
 * setParameters only checks the list. encodeParameters repeats the size and type checks and
 * returns null if they fail, otherwise it builds a two-byte message of type then argument.
 */
package pt.fraunhofer.pandlets.hardware.switching;

import java.util.List;

import pt.fraunhofer.pandlets.hardware.Actuator;
import pt.fraunhofer.pandlets.hardware.drivers.ActuatorDriver;

public class SwitchCommandCodec extends ActuatorDriver
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setParameters(List<Integer> parameters)
    {
        // The expected size comes from Actuator.getValueCount(1). A null element throws
        // NullPointerException when it is unboxed for the comparisons.
        if (parameters.size() != Actuator.getValueCount(1))
        {
            return false;
        }
        else
        {
            if (parameters.get(0) > 3 || parameters.get(0) < 0)
                return false;
            // The second value is checked only against 255.
            if (parameters.get(1) > 255)
                return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encodeParameters(List<Integer> parameters)
    {
        if (parameters.size() != Actuator.getValueCount(1))
        {
            return null;
        }

        byte[] comm =
        {   0x00, 0x00};

        Integer type = parameters.get(0);
        if (type > 3 || type < 0)
        {
            return null;
        }

        comm[0] = type.byteValue();

        switch (type)
        {
        // Only the low eight bits are kept, so 200 is sent as 0xC8.
        case 2:
            //Parameter sent as is
            comm[1] = (byte) (parameters.get(1).byteValue() & 0xFF);
            break;

        // Integer division truncates before the cast to byte, so 1279 is sent as 127 (0x7F).
        case 3:
            //Parameter scaled down by ten
            comm[1] = (byte) (Integer.valueOf(parameters.get(1) / 10).byteValue() & 0xFF);
            break;

        default:
            // Types 0 and 1 send a zero argument.
            comm[1] = 0x00;
            break;
        }

        return comm;
    }
}

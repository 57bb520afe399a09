/*
 * Drives a probe through a one-byte run command, decimal-text replies and binary calibration
 * messages. encodeCommand puts the run state in bits 0 and 4 and the code from toRawValue in bits
 * 5 to 7. parseData turns a text reply into one scaled sample, timestamped when it is parsed.
 * encodeValue builds the message for a numbered calibration type and throws
 * InvalidParameterException for an unknown type or an out-of-range value. getDataLength maps a
 * type number to a fixed length.
 */
package pt.fraunhofer.pandlets.hardware.sensing;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.CommandEncoder;

/**
 * Conductivity sensor driver
 */
public class ConductivityProbe extends SensorProbeBase implements CommandEncoder
{
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encodeCommand(float interval, boolean run)
    {
        byte[] rval =
        {   0};

        //Enable/Disable the acquisition
        if (run)
        {
            // Running sets bit 0 and clears bit 4, and stopping does the reverse, so exactly one
            // of the two bits is set.
            rval[0] |= 1;
            rval[0] &= 0xEF;
        }
        else
        {
            rval[0] &= 0xFE;
            rval[0] |= 0x10;
        }

        //Set the selected range in the upper bits
        rval[0] |= (byte) (toRawValue(interval) << 5);

        // For an interval of 5,000,000 the code is 7, which shifts to 0xE0, so a running command
        // is 0xE1.
        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SampleBuffer parseData(Sensor source, byte[] bytes)
    {
        SampleBuffer rval = new SampleBuffer(1);
        // nanoTime is a monotonic clock and is read when the reply is parsed, not when the probe
        // took the reading.
        rval.timestamp = System.nanoTime();
        rval.index = 3;

        float data = 0;

        try
        {
            // The payload is decimal text, and the parsed number is divided by 1000, so "1500"
            // yields 1.5. If parsing fails, the exception is printed and the sample carries NaN.
            data = Float.parseFloat(new String(bytes, "UTF-8"));
            data /= 1000.0f;
        }
        catch (NumberFormatException | UnsupportedEncodingException exception)
        {
            exception.printStackTrace();
            data = Float.NaN;
        }

        float[] values =
        {   data};
        System.arraycopy(values, 0, rval.values, 0, rval.values.length);

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int toRawValue(float interval)
    {
        // The bands apply to the interval divided by 1000, with exclusive upper bounds: below
        // 10000 gives 7, below 100000 gives 3, below 1000000 gives 2 and below 10000000 gives 1.
        // 10000000 or more gives 0. A negative interval gets 7, and NaN matches no branch, so it
        // stays 0.
        float saneInterval = interval / 1000.0f;

        //Map the scaled interval to a 3-bit range code
        byte range = (byte) 0;

        if (saneInterval < 10000)
        {
            range |= (byte) 1;
            range |= (byte) 2;
            range |= (byte) 4;
        }
        else if (saneInterval >= 10000 && saneInterval < 100000)
        {
            range |= (byte) 1;
            range |= (byte) 2;
        }
        else if (saneInterval >= 100000 && saneInterval < 1000000)
        {
            range |= (byte) 2;
        }
        else if (saneInterval >= 1000000 && saneInterval < 10000000)
        {
            range |= (byte) 1;
        }
        else if (saneInterval == 10000000)
        {
            range |= (byte) 0;
        }
        else if (saneInterval > 10000000)
        {
            range |= (byte) 0;
        }
        return range;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encodeValue(int type, float value)
    {
        byte[] rval = { (byte) 0x00 };

        switch (type)
        {
        case 1:
            if (value >= 0.0f && value <= 1.0f)
            {
                //K value calibration
                rval = new byte[2];
                rval[0] = 0x01;

                // The factor is multiplied by 100 and truncated into one byte, so 0.5 is sent as
                // 0x01, 50 and 0.557 as 0x01, 55.
                rval[1] = (byte) (value * 100.0f);
            }
            else
            {
                throw new InvalidParameterException("EC K value must be between 0.00 and 1.00");
            }
            break;

        // Type 2 carries no value, only the command byte.
        case 2:
            rval = new byte[1];
            rval[0] = 0x02;
            break;

        case 3:
        case 4:
            //Values in the microsiemen domain
            if (value >= 0.0f && value <= 65535.0f)
            {
                rval = new byte[3];
                // The value is rounded and sent after the command byte, low byte first, so 1413
                // (0x0585) becomes 0x85, 0x05.
                int rawInt = Math.round(value);

                if (type == 3)
                {
                    rval[0] = 0x03;
                }
                else
                {
                    rval[0] = 0x04;
                }

                rval[1] = (byte) (rawInt & 0xFF);
                rval[2] = (byte) ((rawInt & 0xFF00) >> 8);
            }
            else
            {
                throw new InvalidParameterException("EC low/high value must be between 0.00 and 65535 uS");
            }
            break;

        default:
            throw new InvalidParameterException("Unknown calibration state");
        }

        return rval;
    }

    @Override
    public int getDataLength(int type)
    {
        // Types 0 to 4 give 1, 2, 3, 4 and 254, and any other type gives 65535.
        switch (type)
        {
        case 0:
            return 1;

        case 1:
            return 2;

        case 2:
            return 3;

        case 3:
            return 4;

        case 4:
            return 254;

        default:
            return 65535;
        }
    }
}

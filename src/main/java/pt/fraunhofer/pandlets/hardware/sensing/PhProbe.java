/*
 * Drives a probe that replies with decimal text and accepts three calibration types, each tied to
 * its own band of values. encodeCommand puts the run state in bits 0 and 4 and the code from
 * toRawValue in bits 5 to 7. parseData reads the text into one unscaled sample, timestamped when
 * it is parsed. encodeValue turns a type and a value into a three-byte message or throws
 * InvalidParameterException. getDataLength maps a type to a fixed length.
 */
package pt.fraunhofer.pandlets.hardware.sensing;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

import pt.fraunhofer.core.SampleBuffer;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.CommandEncoder;

public class PhProbe extends SensorProbeBase implements CommandEncoder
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
            // Running sets bit 0 and clears bit 4, and stopping clears bit 0 and sets bit 4, so
            // the two bits always differ.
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

        // An interval of 50,000,000 scales to 50000, which is code 3, so a running command is
        // 0x61.
        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SampleBuffer parseData(Sensor source, byte[] bytes)
    {
        SampleBuffer rval = new SampleBuffer(1);
        // The timestamp comes from the monotonic nanoTime clock and is read at parse time.
        rval.timestamp = System.nanoTime();
        rval.index = 3;

        float data = 0;

        try
        {
            // The payload is decimal text used without scaling. On a parse failure the exception
            // is printed and the sample carries NaN.
            data = Float.parseFloat(new String(bytes, "UTF-8"));
        }
        catch (NumberFormatException | UnsupportedEncodingException exception)
        {
            exception.printStackTrace();
            data = Float.NaN;
        }

        float[] values =
        {
            data};
        System.arraycopy(values, 0, rval.values, 0, rval.values.length);

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] encodeValue(int type, float value)
    {
        byte[] rval =
        {   (byte) 0x00};

        // The bands meet but do not overlap: 6.0 through 8.0 belong to type 1, values below 6 to
        // type 2 and values above 8 to type 3. NaN fails every test and throws.
        switch (type)
        {
        case 1:
            if (value >= 6.0f && value <= 8.0f)
            {
                //Mid calibration
                rval = new byte[3];
                // The second byte holds the integer part, and the third holds the fraction times
                // 256, truncated. So 7.25 becomes 0x01, 7, 64, and 6.999 gives a third byte of
                // 255.
                rval[0] = 0x01;

                //Split value
                rval[1] = (byte) ((int) Math.floor(value));
                rval[2] = (byte) ((int) (((value % 1.0f) * 256.0f)));
            }
            else
                throw new InvalidParameterException("PH mid value must be between 6.00 and 8.00");
            break;

        case 2:
            if (value >= 0.0f && value < 6.0f)
            {
                //Low calibration
                rval = new byte[3];
                rval[0] = 0x02;

                //Split value
                rval[1] = (byte) ((int) Math.floor(value));
                // For 0.5 the message is 0x02, 0, 128.
                rval[2] = (byte) ((int) ((value % 1.0f) * 256.0f));
            }
            else
                throw new InvalidParameterException("PH low value must be between 0.00 and 6.00");
            break;

        case 3:
            if (value > 8.0f && value <= 14.0f)
            {
                //High calibration
                rval = new byte[3];
                rval[0] = 0x03;

                //Split value
                rval[1] = (byte) ((int) Math.floor(value));
                // For 14.0 the fraction is zero, giving 0x03, 14, 0.
                rval[2] = (byte) ((int) ((value % 1.0f) * 256.0f));
            }
            else
                throw new InvalidParameterException("PH mid value must be between 8.00 and 14.00");
            break;

        default:
            throw new InvalidParameterException("Unknown calibration state");
        }

        return rval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int toRawValue(float interval)
    {
        // For the interval divided by 1000, below 10000 gives 7, each further decade gives 3, 2
        // and then 1, and 10000000 or more gives 0, as does NaN.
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

    @Override
    public int getDataLength(int type)
    {
        // Types 0 to 3 give 1, 2, 3 and 254, and any other type gives 65535.
        switch (type)
        {
        case 0:
            return 1;

        case 1:
            return 2;

        case 2:
            return 3;

        case 3:
            return 254;

        default:
            return 65535;
        }
    }
}

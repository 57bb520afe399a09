/*
 * Turns battery notification bytes into a level value, and in createReading into a SensorReading
 * that the pandlet checks before it is returned.
 */
package pt.fraunhofer.pandlets.hardware.parser;

import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.drivers.UuidServiceDriver;
import pt.fraunhofer.pandlets.hardware.listeners.event.SensorReading;

public class BatteryDataParser extends UuidServiceDriver {

    public Object parseLevel(byte[] data) {
        if(data.length>=2) {
            // The whole part is data[0] read as a signed byte, and the fraction is data[1]
            // unsigned over 255, so {50, 128} gives about 50.502.
            return data[0] + 0.f + ((data[1] & 0xFF) / 255.f);
        }
        // Payloads shorter than two bytes report 100.
        return 100.f;
    }

    public static SensorReading createReading(Pandlet pandlet, byte[] data) {
        float level;
        if(data.length>=2) {
            level = data[0] + 0.f + ((data[1] & 0xFF) / 255.f);
        }
        else
        {
            level = 100.f;
        }

        boolean isCharging = false;
        if(data.length>2)
        {
            // Only a third byte equal to 1 marks charging; a missing byte or any other value
            // leaves it false.
            isCharging = (data[2] == 1);
        }
        SensorReading reading = new SensorReading(pandlet,level,isCharging,System.currentTimeMillis());
        pandlet.checkBatteryEvent(reading);
        return reading;
    }

}

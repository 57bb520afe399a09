/*
 * Turns raw Omron BLE notifications into measure objects and forwards them, together with device
 * and connection events, to an OmronEventListener. Weight and blood pressure arrays are
 * length-checked, decoded little-endian, filled into objects from the matching repository's
 * createMeasure, then passed to listener.onMeasure. Battery level is forwarded as one byte, while
 * CTS, BPF and WSF data are only logged. Device events wrap the BluetoothDevice in a
 * BluetoothDeviceInfo. The only state is the three final collaborators, and the repositories here
 * are used only to create measures, not to save them.
 */
package pt.fraunhofer.omron.domain;

import android.bluetooth.BluetoothDevice;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Locale;

import pt.fraunhofer.omron.domain.pojo.BluetoothDeviceInfo;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Handles Omron BLE Data and invokes an Omron Listener
 */
public class OmronBleDataHandler implements BleEventListener {

    private static final String TAG = "f";

    /**
     * Unit scale factors; onWeightDataReceived uses KG_FACTORS[0] to turn raw weight counts into
     * kilograms and LB_FACTORS[0] to turn them into pounds.
     */
    private static final double[] KG_FACTORS = new double[]{0.005, 0.5, 0.2, 0.1, 0.05, 0.02, 0.01, 0.005};
    private static final double[] LB_FACTORS = new double[]{0.01, 1.0, 0.5, 0.2, 0.1, 0.05, 0.02, 0.01};

    /**
     * Raw type, so one onMeasure receives both IWeightMeasure and IBloodPressureMeasure objects.
     */
    private final OmronEventListener listener;
    private final MeasureRepository<IBloodPressureMeasure> bpmRepository;
    private final MeasureRepository<IWeightMeasure> scaleRepository;


    public OmronBleDataHandler(OmronEventListener listener,
                               MeasureRepository<IBloodPressureMeasure> bpmRepository,
                               MeasureRepository<IWeightMeasure> scaleRepository) {
        this.listener = listener;
        this.bpmRepository = bpmRepository;
        this.scaleRepository = scaleRepository;
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {
        AppLog.logVerbose(TAG, "[IN]BleAdvCatchDevice");
        listener.onDeviceFound(new BluetoothDeviceInfo(bluetoothDevice));
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        AppLog.logVerbose(TAG, "[IN]BleBpmConnected");
        listener.onDeviceConnected(new BluetoothDeviceInfo(bluetoothDevice));
    }

    @Override
    public void onDisconnected() {
        AppLog.logInfo(TAG, "[IN]BleDisConnected");
        listener.onDisconnected();
    }

    /**
     * Layout: byte 0 flags, bytes 1-2 unsigned little-endian weight count, and, when flag bit 1 is
     * set, year in bytes 3-4 and month, day, hour, minute, second in bytes 5-9.
     */
    @Override
    public void onWeightDataReceived(byte[] data) {
        AppLog.logInfo(TAG, "[IN]BleDataRecv");
        AppLog.logVerbose(TAG, "[IN]BleBpmDataRecv");

        // Flag plus weight need 3 bytes; this check runs before createMeasure, so short or null
        // data creates nothing.
        if (!hasLength(data, 3)) {
            AppLog.logInfo(TAG, "Weight data too short");
            return;
        }

        IWeightMeasure wmData = scaleRepository.createMeasure();

        boolean isKgUnit;
        boolean isExistTimestamp;
        int wtVal;
        int tmVal;
        short year;
        byte month, day, hours, min, sec;

        // Update Flag
        isKgUnit = ((data[0] & 0x01) == 0);
        // Bit 0 clear means kilograms and bit 1 set means a timestamp follows.
        isExistTimestamp = ((data[0] & 0x02) > 0);
        double value;

        // A timestamp adds 7 bytes after the 3 base bytes, so 10 in total.
        if (isExistTimestamp && !hasLength(data, 10)) {
            AppLog.logInfo(TAG, "Weight data too short");
            return;
        }

        // Update Weight Data
        byte[] tmp = new byte[2];
        System.arraycopy(data, 1, tmp, 0, 2);
        ByteBuffer buffer = ByteBuffer.wrap(tmp);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Masking with 0xFFFF keeps the value unsigned, so raw bytes FF FF give 65535 rather than
        // -1.
        wtVal = buffer.getShort() & 0xFFFF;

        AppLog.logDebugWithTag(TAG, "bleWmDataRecv: val: " + wtVal);

        if (isKgUnit) {
            BigDecimal factor = new BigDecimal(KG_FACTORS[0]);
            BigDecimal bigDecimal = (new BigDecimal(wtVal)).multiply(factor);
            BigDecimal hundred = new BigDecimal("100.0");
            // intValue truncates to hundredths of a kilogram, e.g. raw 14000 × 0.005 = 70.0 kg
            // gives 7000.
            tmVal = bigDecimal.multiply(hundred).intValue();

            // Above 100 kg the result is rounded to 0.2 kg: raw 24000 gives 120.0 kg, tmVal 12000,
            // +10 gives 12010, /20 gives 600.5, which becomes 600 and then 1200, so 120.0 kg.
            if (bigDecimal.doubleValue() > 100.0) {
                tmVal += 10;
                double tmVal_f = tmVal / (double) 20;

                // The cast applies before the multiplication, so the fraction is dropped first and
                // the result is always even.
                tmVal = (int) tmVal_f * 2;
            } else {
                // Up to 100 kg the hundredths are rounded half-up to tenths: 70.05 kg gives 7005,
                // +5 gives 7010, /10 gives 701, so 70.1 kg.
                tmVal += 5;
                tmVal /= 10;
            }

            value = tmVal / 10.0;
        } else {
            // Pounds are converted to kilograms
            value = new BigDecimal(wtVal).multiply(new BigDecimal(String.format(Locale.US, "%.4f", LB_FACTORS[0])))
                    .doubleValue() * 0.4536;

        }

        // Both branches leave the value in kilograms; the pound branch formats LB_FACTORS[0] to
        // four decimals so BigDecimal gets an exact decimal, e.g. raw 15000 gives 150.0 lb ×
        // 0.4536 = 68.04 kg.
        wmData.setWeight(value);

        // Update Date-Time Data
        if (isExistTimestamp) {
            // tmp is reused and its two bytes are overwritten with the little-endian year from
            // bytes 3-4.
            System.arraycopy(data, 3, tmp, 0, 2);
            ByteBuffer buffer2 = ByteBuffer.wrap(tmp);
            buffer2.order(ByteOrder.LITTLE_ENDIAN);
            year = buffer2.getShort();
            month = data[5];
            day = data[6];
            hours = data[7];
            min = data[8];
            sec = data[9];

            Calendar cal = Calendar.getInstance();
            // Calendar months start at zero, hence month - 1; the fields are read in the default
            // time zone.
            cal.set(year, month - 1, day, hours, min, sec);

            // Without the timestamp flag, whatever timestamp createMeasure gave the measure is
            // left as it is.
            wmData.setMeasureTimestamp(cal.getTimeInMillis());
        }

        listener.onMeasure(wmData);
    }

    @Override
    public void onBatteryDataReceived(byte[] data) {
        AppLog.logInfo(TAG, "[IN]BleBatteryDataRecv");

        // The level is the first byte, so a null or empty array is only logged.
        if (!hasLength(data, 1)) {
            AppLog.logInfo(TAG, "Battery data too short");
            return;
        }

        byte level_f = data[0];

        AppLog.logVerbose(TAG, "Battery Level Data:" + level_f);

        // The byte is widened to int for onBatteryLevel.
        listener.onBatteryLevel(level_f);
    }

    /**
     * CTS data is decoded only for the log and nothing is sent to the listener.
     */
    @Override
    public void onCtsDataReceived(byte[] data) {
        AppLog.logVerbose(TAG, "[IN]BleCtsDataRecv");

        // Year, month, day, hour, minute and second fill bytes 0-6, and the adjust reason is at
        // byte 9, so 10 bytes are needed.
        if (!hasLength(data, 10)) {
            AppLog.logInfo(TAG, "CTS data too short");
            return;
        }

        short year;
        byte month, day, hours, min, sec;
        byte adjustReason;

        byte[] tmp = new byte[2];

        // Update Date-Time Data
        System.arraycopy(data, 0, tmp, 0, 2);
        ByteBuffer buffer = ByteBuffer.wrap(tmp);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        year = buffer.getShort();
        month = data[2];
        day = data[3];
        hours = data[4];
        min = data[5];
        sec = data[6];
        // Bytes 7-8 are not read; the adjust reason comes from byte 9.
        adjustReason = data[9];

        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, hours, min, sec);

        AppLog.logVerbose(TAG, "[LOG_OUT]CTS Data:" + cal.getTime().toString() + " (adjustReason:" + adjustReason + ")");
    }

    /**
     * Layout: flag byte, then systolic, diastolic and mean pressure as little-endian shorts, then
     * optional timestamp (7), pulse (2), user ID (1) and status (2) in that order.
     */
    @Override
    public void onBloodPressureDataReceived(byte[] data) {
        AppLog.logVerbose(TAG, "[IN]BleBpmDataRecv");

        // Flag plus the three pressures need 7 bytes; this is checked before createMeasure is
        // called.
        if (!hasLength(data, 7)) {
            AppLog.logInfo(TAG, "Blood pressure data too short");
            return;
        }

        IBloodPressureMeasure currentMeasure = bpmRepository.createMeasure();

        int index = 0;
        boolean hasTimestamp, pulseRate, userID, status;

        // Skips the flag byte so the field reads start at offset 1.
        index++;

        // Update Flag
        hasTimestamp = (data[0] & 0x02) > 0;
        pulseRate = (data[0] & 0x04) > 0;
        userID = (data[0] & 0x08) > 0;
        status = (data[0] & 0x10) > 0;

        // The required length follows the flags, e.g. timestamp, pulse and status set gives 7 + 7
        // + 2 + 2 = 18 bytes; a shorter array drops the measure that was already created.
        int expectedLength = 7 + (hasTimestamp ? 7 : 0) + (pulseRate ? 2 : 0) + (userID ? 1 : 0) + (status ? 2 : 0);
        if (!hasLength(data, expectedLength)) {
            AppLog.logInfo(TAG, "Blood pressure data too short");
            return;
        }

        // Bit 0 picks the unit string but does not change how the values are scaled.
        boolean measureKPa = (data[0] & 0x01) > 0;
        currentMeasure.setUnit(measureKPa ? "kPa" : "mmHg");

        byte[] tmp = new byte[2];

        // Each read copies two bytes at index into the shared tmp and then advances index by 2.
        System.arraycopy(data, index, tmp, 0, 2);
        index += 2;
        ByteBuffer buffer2 = ByteBuffer.wrap(tmp);
        buffer2.order(ByteOrder.LITTLE_ENDIAN);
        // Read as a signed short, so values above 32767 come out negative.
        short sbp_val_f = buffer2.getShort();
        currentMeasure.setSystolicVal(sbp_val_f);

        System.arraycopy(data, index, tmp, 0, 2);
        index += 2;
        buffer2 = ByteBuffer.wrap(tmp);
        buffer2.order(ByteOrder.LITTLE_ENDIAN);
        short dia_val_f = buffer2.getShort();
        currentMeasure.setDiastolicVal(dia_val_f);

        System.arraycopy(data, index, tmp, 0, 2);
        index += 2;
        buffer2 = ByteBuffer.wrap(tmp);
        buffer2.order(ByteOrder.LITTLE_ENDIAN);
        short map_val_f = buffer2.getShort();
        currentMeasure.setMeanApVal(map_val_f);

        // The timestamp, when present, sits right after the mean pressure at offset 7 and moves
        // index on by 7.
        if (hasTimestamp) {
            System.arraycopy(data, index, tmp, 0, 2);
            index += 2;
            buffer2 = ByteBuffer.wrap(tmp);
            buffer2.order(ByteOrder.LITTLE_ENDIAN);
            short year_f = buffer2.getShort();
            byte month_f = data[index++];
            byte day_f = data[index++];
            byte hours_f = data[index++];
            byte min_f = data[index++];
            byte sec_f = data[index++];

            Calendar cal = Calendar.getInstance();
            cal.set(year_f, month_f - 1, day_f, hours_f, min_f, sec_f);
            currentMeasure.setMeasureTimestamp(cal.getTimeInMillis());
            AppLog.logVerbose(TAG, "Timestamp Data:" + cal.getTime().toString());
        }

        if (pulseRate) {
            System.arraycopy(data, index, tmp, 0, 2);
            index += 2;
            buffer2 = ByteBuffer.wrap(tmp);
            buffer2.order(ByteOrder.LITTLE_ENDIAN);
            short pr_val_f = buffer2.getShort();
            currentMeasure.setPulseRateVal(pr_val_f);
        }

        // The user ID byte is skipped to keep the offset right for status; it is not stored.
        if (userID) {
            index++;
        }

        if (status) {
            System.arraycopy(data, index, tmp, 0, 2);
            index += 2;
            buffer2 = ByteBuffer.wrap(tmp);
            buffer2.order(ByteOrder.LITTLE_ENDIAN);
            short ms_val_f = buffer2.getShort();
            AppLog.logVerbose(TAG, "MeasurementStatus Data:" + ms_val_f);

            // Status bit 0 sets body movement and bit 2 sets irregular pulse; the other bits are
            // ignored.
            currentMeasure.setBodyMovement((ms_val_f & 0x0001) != 0);
            currentMeasure.setIrregularPulse((ms_val_f & 0x0004) != 0);
        }

        // Sent even when optional fields are absent; their setters are simply not called.
        listener.onMeasure(currentMeasure);
    }

    /**
     * BPF and WSF data are only logged and reach neither the listener nor a repository.
     */
    @Override
    public void onBpfDataReceived(byte[] data) {
        AppLog.logVerbose(TAG, "[IN]BleBpfDataRecv");
    }

    @Override
    public void onWsfDataReceived(byte[] data) {
        AppLog.logVerbose(TAG, "[IN]BleWsfDataRecv");
    }

    /**
     * Not part of BleEventListener; OmronServiceManager calls it once the service is bound and
     * enabled.
     */
    public void onServiceStarted() {
        AppLog.logVerbose(TAG, "[IN]Service Started");
        listener.onServiceStarted();
    }

    /**
     * Null data counts as too short, so each caller drops it without throwing.
     */
    private static boolean hasLength(byte[] data, int length) {
        return data != null && data.length >= length;
    }
}

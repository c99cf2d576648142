/*
 * Builds byte packets for commands sent to a lock device. Each public builder picks an opcode
 * byte, packs its arguments into an optional payload and passes both to assemebleData.
 * assemebleData puts the 'g' 't' header and the payload length in front and adds a trailing byte
 * at the end. The builders share no state, so they can be called in any order and from any thread.
 */
package com.galtavia.smartlocker.ble.util;

public class CmdUtil {

    public static final int CMD_GET_BIKE = 0x01;
    public static final int CMD_GET_BIKE2 = 0x64;
    public static final int CMD_OPEN_BIKE2 = 200;
    public static final int CMD_OPEN_BIKE = 0x02;
    public static final int CMD_GET_RECORD = 0x03;
    public static final int CMD_DEL_RECORD = 0x04;
    public static final int CMD_QUERY_LOCK_STATE = 0x05;
    public static final int CMD_QUERY_RUNNING_STATUS = 0x06;
    public static final int CMD_GYRO_CORRECT = 0x07;
    public static final int CMD_MODE_CONTROL = 0x08;
    public static final int CMD_FETCH_CONTROLLER = 0x09;
    public static final int CMD_FETCH_BMS = 0x0A;
    public static final int CMD_CONTROLLER_BMS = 0x0B;
    public static final int CMD_ACTIVATE_GPRS = 0x0C;
    public static final int CMD_BATTERY_CONTROLLER =0x0D;
    public static final int CMD_SEND_MR_WU = 0x0E;
    public static final int CMD_DEVICE_RESTART =0x0F;

    public static final int CMD_BUZZER_LONG_CALL = 0x10;


    public static final int CMD_CONTROLLER_POWER = 0x11;


    // Packet layout: 'g' 't' <payload length> <cmd> [payload] <check byte>
    private static byte[] assemebleData(byte cmd, byte[] data) {

        // The three header bytes are fixed in place before the command, payload and trailing byte
        // are appended.
        byte[] packet = new byte[3];
        byte[] sum;


        packet[0] = (byte) 'g';
        packet[1] = (byte) 't';
        // The length counts only the payload, not the command or the trailing byte. A null payload
        // and an empty payload both give 0.
        packet[2] = Decoder.intToByte((data != null) ? data.length : 0);

        // With a payload, the trailing byte is Decoder.checkCode over command plus payload. For
        // example, modeControl gives 3 header + 1 command + 2 payload + 1 check = 7 bytes.
        if (data != null && data.length > 0) {
            sum = Decoder.byteMerger(cmd, data);
            byte check = Decoder.checkCode(sum);
            sum = Decoder.byteMerger(sum, check);

        } else {
            // Without a payload, the command byte is written twice, so these packets are 5 bytes
            // long with a length byte of 0.
            sum = Decoder.byteMerger(cmd, cmd);
        }


        return Decoder.byteMerger(packet, sum);

    }


    /**
     * Uses the same 0x81 opcode as getBike but sends no coordinates.
     */
    public static byte[] getBike0() {
        byte cmd = (byte) 0x81;
        return assemebleData(cmd, null);
    }


    public static byte[] getBike(double longitude, double latitude) {
        byte cmd = (byte) 0x81;

        byte[] longitudeByte = Decoder.double2Byte(longitude, 10);
        byte[] latitudeByte = Decoder.double2Byte(latitude, 9);

        // The longitude bytes come before the latitude bytes in the payload.
        byte[] lonlat = Decoder.byteMerger(longitudeByte, latitudeByte);

        return assemebleData(cmd, lonlat);

    }

    /**
     * Payload order: key byte, phone as BCD followed by a 0x00 byte, four time bytes, then 12
     * bytes taken from encryptionInfo.
     */
    public static byte[] openBike(String phone, int time, String encryptionInfo, int encryptionKey) {
        byte cmd = (byte) 0x82;

        byte keyByte = Decoder.intToByte(encryptionKey);
        byte[] phoneTmp = Decoder.byteMerger(Decoder.int2BCD2(phone, 12), (byte) 0x00);
        byte[] timeBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
        byte[] tmp = Decoder.intToBytes(time, 4);

        // The four bytes from intToBytes are written in reverse order, so the time's byte order is
        // flipped before sending.
        timeBytes[0] = tmp[3];
        timeBytes[1] = tmp[2];
        timeBytes[2] = tmp[1];
        timeBytes[3] = tmp[0];


        byte[] data = Decoder.byteMerger(keyByte, phoneTmp);
        data = Decoder.byteMerger(data, timeBytes);

        byte[] temp = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] keys = Decoder.hexStr2Bytes(encryptionInfo);

        // encryptionInfo must decode to at least 12 bytes, or arraycopy throws
        // IndexOutOfBoundsException. Any bytes past the twelfth are dropped.
        System.arraycopy(keys, 0, temp, 0, 12);
        data = Decoder.byteMerger(data, temp);
        return assemebleData(cmd, data);

    }

    public static byte[] getBikeRecord() {
        byte cmd = (byte) 0x86;
        return assemebleData(cmd, null);

    }

    /**
     * Shares opcode 0x86 with getBikeRecord; only the presence of the decoded recordId payload
     * tells the two packets apart.
     */
    public static byte[] delBikeRecord(String recordId) {
        byte cmd = (byte) 0x86;
        final byte[] data = Decoder.hexStr2Bytes(recordId);
        return assemebleData(cmd, data);
    }

    public static byte[] queryLockState() {
        byte cmd = (byte) 0x90;
        return assemebleData(cmd, null);
    }

    public static byte[] queryRuningStatus() {
        byte cmd = (byte) 0x93;
        return assemebleData(cmd, null);
    }

    public static byte[] gyroCollect(int mode) {
        byte cmd = (byte) 0x94;
        // The mode value becomes a one-byte payload.
        byte byte0 = Decoder.intToByte(mode);
        final byte[] data = {byte0};

        return assemebleData(cmd, data);
    }

    public static byte[] modeControl(int modeType, int funcType) {
        byte cmd = (byte) 0x95;
        byte byte0 = Decoder.intToByte(modeType);
        byte byte1 = Decoder.intToByte(funcType);
        final byte[] data = {byte0, byte1};
        return assemebleData(cmd, data);
    }

    public static byte[] fetchControllerInfo() {
        byte cmd = (byte) 0x96;
        return assemebleData(cmd, null);
    }

    public static byte[] fetchBMSInfo() {


        byte cmd = (byte) 0x97;
        return assemebleData(cmd, null);
    }

    public static byte[] queryControllerBMS() {


        byte cmd = (byte) 0x98;
        return assemebleData(cmd, null);
    }


    public static byte[] activateGprs() {
        byte cmd = (byte) 0x99;
        return assemebleData(cmd, null);
    }

    public static byte[] batteryController(boolean isConnected) {
        byte cmd = (byte) 0x9a;
        // true sends payload 1, false sends payload 0.
        int value = isConnected ? 1 : 0;
        byte byte0 = Decoder.intToByte(value);
        final byte[] data = {byte0};
        return assemebleData(cmd, data);

    }




    public static byte[] deviceRestart(){


        byte cmd  = (byte)0x89;
        // Sends a single fixed payload byte, 0xF0.
        byte[] data = new byte[]{Decoder.intToByte(0xF0)};


        return assemebleData(cmd, data);
    }





    public static byte[] buzzerLongCall(){

    byte cmd  = (byte)0x8D;
    // Sends a fixed five-byte payload: four zero bytes, then 0xF2.
    byte[] data = new byte[]{0x00,0x00,0x00,0x00,Decoder.intToByte(0xF2)};
    return assemebleData(cmd, data);


    }

    public static byte[]  getControllerPowerData(boolean isOn){
        byte cmd  = (byte)0x9b;
        // Sends one payload byte: 0x01 for on and 0x00 for off.
        byte[] data =new byte[]{isOn?(byte)0x01:(byte)0x00};
        return  assemebleData(cmd,data);
    }
}

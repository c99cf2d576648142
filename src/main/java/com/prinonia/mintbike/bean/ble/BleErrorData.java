package com.prinonia.mintbike.bean.ble;

import com.galtavia.smartlocker.ble.util.CmdUtil;

/**
 * A command the lock refused: its id (CmdUtil.CMD_*) and the lock's message.
 */
public class BleErrorData {

    private int cmd;
    private String msg;

    public BleErrorData(int cmd, String msg) {
        this.cmd = cmd;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isGetBike() {
        return cmd == CmdUtil.CMD_GET_BIKE;
    }

    public boolean isOpenBike() {
        return cmd == CmdUtil.CMD_OPEN_BIKE;
    }
}

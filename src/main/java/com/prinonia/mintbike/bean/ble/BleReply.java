package com.prinonia.mintbike.bean.ble;

import com.galtavia.smartlocker.ble.BleService;
import com.galtavia.smartlocker.ble.util.CmdUtil;

/**
 * A command the lock carried out, by id: opened, no record left, or closed by hand.
 */
public class BleReply {

    private int cmd;

    public BleReply(int cmd) {
        this.cmd = cmd;
    }

    public boolean isOpenBike() {
        return cmd == CmdUtil.CMD_OPEN_BIKE;
    }

    public boolean isGetRecord() {
        return cmd == CmdUtil.CMD_GET_RECORD;
    }

    public boolean isCloseBike() {
        return cmd == BleService.CMD_CLOSE_BIKE;
    }
}

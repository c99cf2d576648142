package com.prinonia.mintbike.bean.ble;

/**
 * The lock's answer to a ride mode command.
 */
public class bleModeControlBean {

    private boolean control;

    public bleModeControlBean(boolean control) {
        this.control = control;
    }
}

package com.prinonia.mintbike.bean;

/**
 * The lock's answer to a battery control command.
 */
public class bleBatteryControlState {

    private int state;

    public bleBatteryControlState(int state) {
        this.state = state;
    }
}

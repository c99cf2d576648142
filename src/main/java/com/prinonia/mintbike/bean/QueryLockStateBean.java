package com.prinonia.mintbike.bean;

/**
 * The lock's answer to a state query: true while it is open.
 */
public class QueryLockStateBean {

    private boolean state;

    public QueryLockStateBean(boolean state) {
        this.state = state;
    }

    public boolean isState() {
        return state;
    }
}

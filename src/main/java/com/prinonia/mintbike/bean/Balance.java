/*
 * Carries two BigDecimal amounts, with getters, setters and a toString that prints both.
 */
package com.prinonia.mintbike.bean;

import java.math.BigDecimal;

public class Balance {

    /**
     * BigDecimal keeps decimal values exact, unlike double. Both fields start null, so toString
     * prints null for any amount never set.
     */
    private BigDecimal UsableAmount;
    private BigDecimal YAmount;

    @Override
    public String toString() {
        return "Balance{" +
                "UsableAmount=" + UsableAmount +
                ", YAmount=" + YAmount +
                '}';
    }

    public BigDecimal getUsableAmount() {
        return UsableAmount;
    }

    public void setUsableAmount(BigDecimal usableAmount) {
        UsableAmount = usableAmount;
    }

    public BigDecimal getYAmount() {
        return YAmount;
    }

    public void setYAmount(BigDecimal YAmount) {
        this.YAmount = YAmount;
    }
}

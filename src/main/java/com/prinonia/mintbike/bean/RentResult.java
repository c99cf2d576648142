/*
 * Holds one string, EncryptResult, with accessors and a toString that quotes it.
 */
package com.prinonia.mintbike.bean;

public class RentResult {

    private String EncryptResult;

    public String getEncryptResult() {
        return EncryptResult;
    }

    /**
     * The parameter is lowercase, so the field is assigned without this.
     */
    public void setEncryptResult(String encryptResult) {
        EncryptResult = encryptResult;
    }

    @Override
    public String toString() {
        return "RentResult{" +
                "EncryptResult='" + EncryptResult + '\'' +
                '}';
    }
}

/*
 * Holds a timestamp string, an int key and a string payload, with accessors and a toString.
 */
package com.prinonia.mintbike.bean;

/*
* TimesStamp 	String 	 	请求时间
EncryptionKey 	int  	 	随机密钥
EncryptionInfo 	String 	 	加密后的数据报文
* */
public class EncryptBean {

    private String TimesStamp;
    /**
     * The key is a primitive int, so an unset value reads as 0.
     */
    private int EncryptionKey;
    private String EncryptionInfo;

    public String getTimesStamp() {
        return TimesStamp;
    }

    public void setTimesStamp(String timesStamp) {
        TimesStamp = timesStamp;
    }

    public int getEncryptionKey() {
        return EncryptionKey;
    }

    public void setEncryptionKey(int EncryptionKey) {
        this.EncryptionKey = EncryptionKey;
    }

    public String getEncryptionInfo() {
        return EncryptionInfo;
    }

    public void setEncryptionInfo(String EncryptionInfo) {
        this.EncryptionInfo = EncryptionInfo;
    }

    /**
     * toString prints EncryptionKey and EncryptionInfo but leaves out TimesStamp, so output from
     * it can't show which request time was set.
     */
    @Override
    public String toString() {
        return "EncryptBean{" +
                "EncryptionKey=" + EncryptionKey +
                ", EncryptionInfo='" + EncryptionInfo + '\'' +
                '}';
    }
}

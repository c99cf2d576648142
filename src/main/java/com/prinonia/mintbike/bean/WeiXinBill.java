/*
 * Holds a server-made WeChat order for Gson: each field takes the JSON key of its own name, except
 * packageX, which is read from "package". The getters hand the values on unchanged.
 */
package com.prinonia.mintbike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端生成的微信支付单（GetWeiXinTradeAppPay返回），字段原样填进PayReq
 */
public class WeiXinBill {

    private String appid;
    private String mch_id;
    private String prepay_id;
    /**
     * "package" is a Java keyword, so the field has another name and SerializedName maps the key
     * onto it.
     */
    @SerializedName("package")
    private String packageX;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}

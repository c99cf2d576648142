package com.prinonia.mintbike.finals;

/**
 * Server addresses. Every base comes from one setting, the system property mintbike.server
 * (default http://127.0.0.1:8080/); endpoint names are appended to them.
 */
public class Url {
    private static final String SERVER = System.getProperty("mintbike.server", "http://127.0.0.1:8080/");

    public static String BaseUrl = SERVER + "api/bike/";
    public static String BaseUrlAccount = SERVER + "api/account/";
    public static String BaseUrlLogin = SERVER + "api/login/";
    public static String BaseUrlCenter = SERVER + "api/center/";
    public static String BaseUrlUpload = SERVER + "api/upload/";
    public static String BaseUrlAlipay = SERVER + "api/alipay/";
    public static String BaseUrlWeiXinPay = SERVER + "api/weixinpay/";
    public static String BaseUrlBroken = SERVER + "api/broken/";
}

package com.prinonia.mintbike.utils.prefrence;

/**
 * 本地存储数据解析异常
 */
public class XParseException extends Exception {
    private final int code;

    public XParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

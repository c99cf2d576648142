/*
 * Checked exception for stored local data that fails to parse.
 */
package com.prinonia.mintbike.utils.prefrence;

/**
 * 本地存储数据解析异常
 */
public class XParseException extends Exception {
    public XParseException(int code, String message) {
        super(message);
    }
}

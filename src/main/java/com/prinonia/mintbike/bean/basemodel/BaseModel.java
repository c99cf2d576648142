/*
 * Generic envelope that JsonCallback parses every server reply into: a success flag, a message
 * code, a message and a payload of type T. JsonCallback reads MsgCode with Integer.parseInt, so it
 * must hold a decimal number.
 */
package com.prinonia.mintbike.bean.basemodel;

/**
 * 功能说明  : 服务器响应数据的通用结构
 */
public  class BaseModel<T> {

    public boolean IsSuccess;
    public String MsgCode;
    public String Message;
    public T ResObject;

    @Override
    public String toString() {
        return "BaseModel{" +
                "IsSuccess=" + IsSuccess +
                ", MsgCode='" + MsgCode + '\'' +
                ", Message='" + Message + '\'' +
                ", ResObject=" + ResObject +
                '}';
    }
}

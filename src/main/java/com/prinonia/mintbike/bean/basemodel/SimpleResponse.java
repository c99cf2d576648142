/*
 * Minimal reply that holds only code and msg, used when a request declares a Void payload.
 * toBaseResponse copies both into a BaseModel whose IsSuccess stays false and whose ResObject
 * stays null.
 */
package com.prinonia.mintbike.bean.basemodel;

import java.io.Serializable;

/**
 * 功能说明  :一个简单的数据返回，如果只需要判断返回码是否为0的时候使用
 */
public class SimpleResponse implements Serializable {

    private static final long serialVersionUID = -1477609349345966116L;

    public String code;
    public String msg;

    public BaseModel toBaseResponse() {
        BaseModel baseModel = new BaseModel<>();
        baseModel.MsgCode = code;
        baseModel.Message = msg;
        return baseModel;
    }
}

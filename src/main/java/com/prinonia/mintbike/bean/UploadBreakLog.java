/*
 * Holds a success flag, a code string, a message string and an untyped ResObject, each with a
 * getter and setter.
 */
package com.prinonia.mintbike.bean;

public class UploadBreakLog {

    private boolean IsSuccess;
    private String MsgCode;
    private String Message;
    /**
     * ResObject is Object, so the getter returns whatever was set and callers must check its type
     * before casting. It is null until set.
     */
    private Object ResObject;

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public String getMsgCode() {
        return MsgCode;
    }

    public void setMsgCode(String MsgCode) {
        this.MsgCode = MsgCode;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public Object getResObject() {
        return ResObject;
    }

    public void setResObject(Object ResObject) {
        this.ResObject = ResObject;
    }
}

/*
 * Holds a result: a success flag, a code string, a nested ResObjectBean with four strings, and a
 * second, separate success flag.
 */
package com.prinonia.mintbike.bean;

public class UploadAvatar {

    private boolean IsSuccess;
    private String MsgCode;
    private ResObjectBean ResObject;

    /**
     * success and IsSuccess are independent booleans. Setting one leaves the other unchanged, and
     * both read false until set.
     */
    private boolean success;

    /**
     * These boolean getters use the get prefix, unlike UploadBreakLog's isIsSuccess, so JavaBeans
     * introspection does not treat them as boolean is-properties.
     */
    public boolean getIsSuccess() {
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

    public ResObjectBean getResObject() {
        return ResObject;
    }

    public void setResObject(ResObjectBean ResObject) {
        this.ResObject = ResObject;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Holds four strings with getters and setters. ResObject stays null until setResObject is
     * called, so callers must check it before reading these fields.
     */
    public static class ResObjectBean {

        private String Guid;
        private String Path;
        private String absUrl;
        private String fileName;

        public String getGuid() {
            return Guid;
        }

        public void setGuid(String Guid) {
            this.Guid = Guid;
        }

        public String getPath() {
            return Path;
        }

        public void setPath(String Path) {
            this.Path = Path;
        }

        public String getAbsUrl() {
            return absUrl;
        }

        public void setAbsUrl(String absUrl) {
            this.absUrl = absUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}

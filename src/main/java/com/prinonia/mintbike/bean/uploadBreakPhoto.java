/*
 * Response shape for a photo upload. It carries two separate result flags, an error object, a
 * message code, a message, and a nested ResObjectBean that describes the stored file by id, path,
 * absolute URL and file name.
 */
package com.prinonia.mintbike.bean;

public class uploadBreakPhoto {

    private boolean success;
    private Object error;
    private boolean IsSuccess;
    private String MsgCode;
    private Object Message;
    private ResObjectBean ResObject;

    /**
     * This reads only the lowercase success field; the capitalised IsSuccess flag is independent
     * and is read through isIsSuccess().
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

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

    /**
     * Message and error are typed Object, so whatever shape they arrive in is kept as is, and
     * callers must check the runtime type before using them.
     */
    public Object getMessage() {
        return Message;
    }

    public void setMessage(Object Message) {
        this.Message = Message;
    }

    public ResObjectBean getResObject() {
        return ResObject;
    }

    public void setResObject(ResObjectBean ResObject) {
        this.ResObject = ResObject;
    }

    @Override
    public String toString() {
        return "uploadBreakPhoto{" +
                "success=" + success +
                ", error=" + error +
                ", IsSuccess=" + IsSuccess +
                ", MsgCode='" + MsgCode + '\'' +
                ", Message=" + Message +
                ", ResObject=" + ResObject +
                '}';
    }

    /**
     * A static nested class, so it can be created without an outer instance. It has no toString of
     * its own, so the outer toString prints it in the default Object form of class name and hash.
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

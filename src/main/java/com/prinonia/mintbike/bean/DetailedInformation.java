/*
 * Plain holder for six strings, with getters, setters and a toString for logging.
 */
package com.prinonia.mintbike.bean;

public class DetailedInformation {

    private String UserName;
    private String UserGuid;
    private String PhotoUrl;
    private String UserNickName;
    private String Phone;
    private String StatusStr;

    /**
     * toString lists UserGuid first and UserName last, not in declaration order. A null field
     * prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "DetailedInformation{" +
                "UserGuid='" + UserGuid + '\'' +
                ", PhotoUrl='" + PhotoUrl + '\'' +
                ", UserNickName='" + UserNickName + '\'' +
                ", Phone='" + Phone + '\'' +
                ", StatusStr='" + StatusStr + '\'' +
                ", UserName='" + UserName + '\'' +
                '}';
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * The parameter name is lowercase, so the plain assignment reaches the field without this. The
     * other setters need this because their parameters share the field names.
     */
    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserGuid() {
        return UserGuid;
    }

    public void setUserGuid(String UserGuid) {
        this.UserGuid = UserGuid;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public String getUserNickName() {
        return UserNickName;
    }

    public void setUserNickName(String UserNickName) {
        this.UserNickName = UserNickName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getStatusStr() {
        return StatusStr;
    }

    public void setStatusStr(String StatusStr) {
        this.StatusStr = StatusStr;
    }


}

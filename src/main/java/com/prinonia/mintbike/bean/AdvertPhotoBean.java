/*
 * Holds one string, Url, behind a plain getter and setter pair.
 */
package com.prinonia.mintbike.bean;

public class AdvertPhotoBean {

    private String Url;

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }


}

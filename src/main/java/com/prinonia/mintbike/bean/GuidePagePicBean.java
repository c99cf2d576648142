/*
 * Holds the parsed guide-page reply: getList gives the images in order, each ListBean exposing one
 * Url, with no setters.
 */
package com.prinonia.mintbike.bean;

import java.util.List;

/**
 * 引导页图片（GetAdvertPhotoUrlInfo返回），每张图一个地址
 */
public class GuidePagePicBean {

    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean {

        private String Url;

        public String getUrl() {
            return Url;
        }
    }
}

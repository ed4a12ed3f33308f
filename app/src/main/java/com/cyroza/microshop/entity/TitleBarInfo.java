/*
 * Serializable holder for a title bar's text, its color string and a URL, with plain getters and
 * setters and no validation. Because it is Serializable, an instance can be put into Intent or
 * Bundle extras.
 */
package com.cyroza.microshop.entity;

import java.io.Serializable;

public class TitleBarInfo implements Serializable {

    private String titleName;

    private String titleColor;

    private String url;

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

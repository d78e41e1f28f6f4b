package com.solsaro.monitor.bean;

/**
 * One photo of a problem report: path is the picked image (shown in the grid), url what the
 * viewer loads.
 */
public class PhotoBean {
    private String path;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.common.apm.bean;

/**
 * 一张超出其 View 尺寸的图片
 */
public final class BigImageReportBean {

    private final String viewTrace;
    private final String actName;
    private final String imageSize;
    private final String viewSize;
    private final String imageTag;
    private final long imageLength;
    private final double excRatio;

    public BigImageReportBean(String viewTrace, String actName, String imageSize, String viewSize, String imageTag,
                              long imageLength, double excRatio) {
        this.viewTrace = viewTrace;
        this.actName = actName;
        this.imageSize = imageSize;
        this.viewSize = viewSize;
        this.imageTag = imageTag;
        this.imageLength = imageLength;
        this.excRatio = excRatio;
    }

    public String getViewTrace() {
        return viewTrace;
    }

    public String getActName() {
        return actName;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getViewSize() {
        return viewSize;
    }

    public String getImageTag() {
        return imageTag;
    }

    public long getImageLength() {
        return imageLength;
    }

    public double getExcRatio() {
        return excRatio;
    }
}

package com.taldalin.hybrid.plugin;

import java.io.Serializable;

/**
 * What HybridActivity opens: the page URL, and the name under which the page finds the native
 * bridge.
 */
public class H5Param implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String projectNativeMethod;

    public H5Param(String url, String projectNativeMethod) {
        this.url = url;
        this.projectNativeMethod = projectNativeMethod;
    }

    public String getUrl() {
        return url;
    }

    public String getProjectNativeMethod() {
        return projectNativeMethod;
    }
}

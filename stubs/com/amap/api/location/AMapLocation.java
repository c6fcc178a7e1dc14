// Stand-in for the AMap location SDK (a device service, not rebuilt): it gets no fix and reports
// every request as failed with ERROR_CODE_NO_FIX.
package com.amap.api.location;

/** One location result; errorCode 0 means a fix. */
public class AMapLocation {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_NO_FIX = 1;

    private final int errorCode;
    private final String errorInfo;
    private String province;
    private String city;

    public AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}

// Stand-in for the AMap location SDK (a device service, not rebuilt): it gets no fix and reports
// every request as failed with ERROR_CODE_NO_FIX.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}

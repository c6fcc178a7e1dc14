// Stand-in for the MSA device identifier SDK (miitmdid, not rebuilt): it has no identifiers, so
// it reports identifiers as unsupported.
package com.bun.miitmdid.core;

import android.content.Context;

/** Entry of identifier requests. */
public class MdidSdkHelper {

    /** Error code: the device does not support identifiers. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** Answers the listener at once that identifiers are not supported. */
    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}

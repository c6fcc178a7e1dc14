// Stand-in for the MSA device identifier SDK (miitmdid, not rebuilt): it has no identifiers, so
// it reports identifiers as unsupported.
package com.bun.miitmdid.core;

import android.content.Context;

/** Native library loader of the SDK; nothing to load in the stand-in. */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}

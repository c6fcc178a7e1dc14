// Stand-in for the MSA device identifier SDK (miitmdid, not rebuilt): it has no identifiers, so
// it reports identifiers as unsupported.
package com.bun.miitmdid.core;

/** Device identifiers. */
public interface IdSupplier {

    String getOAID();
}

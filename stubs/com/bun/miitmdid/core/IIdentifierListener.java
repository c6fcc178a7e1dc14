// Stand-in for the MSA device identifier SDK (miitmdid, not rebuilt): it has no identifiers, so
// it reports identifiers as unsupported.
package com.bun.miitmdid.core;

/** Result of an identifier request; supplier is null when unsupported. */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}

/* Stand-in for the MSA device-id SDK (com.bun.miitmdid), which no registry serves: the ids of this device. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}

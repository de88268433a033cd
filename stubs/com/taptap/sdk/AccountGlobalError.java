/* Stand-in for the TapTap sign-in SDK (com.taptap.sdk), which no registry serves: why a sign-in failed. */
package com.taptap.sdk;

public class AccountGlobalError extends Exception {
    public AccountGlobalError(String message) {
        super(message);
    }
}

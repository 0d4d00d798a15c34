// Stand-in for the scanning SDK's com.zalmerex.core.LicenseException (SDK not served).
package com.zalmerex.core;

public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}

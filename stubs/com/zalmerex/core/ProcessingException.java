// Stand-in for the scanning SDK's com.zalmerex.core.ProcessingException (SDK not served).
package com.zalmerex.core;

public class ProcessingException extends Exception {
    public ProcessingException(String message) {
        super(message);
    }
}

// Stands in for quickjs-android's JSRuntime (com.shiqi.quickjs, not served): makes the contexts, whose scripts run on Rhino (org.mozilla:rhino).
package com.shiqi.quickjs;

public final class JSRuntime implements AutoCloseable {
    public JSContext createJSContext() {
        return new JSContext();
    }

    /**
     * Does nothing here, where quickjs-android's close frees the native runtime.
     */
    @Override
    public void close() {
    }
}

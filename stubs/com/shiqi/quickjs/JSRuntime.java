// Stands in for quickjs-android's JSRuntime (com.shiqi.quickjs, not served): a plain stand-in, no JavaScript engine is here.
package com.shiqi.quickjs;

public final class JSRuntime implements AutoCloseable {
    public JSContext createJSContext() {
        return new JSContext();
    }

    @Override
    public void close() {
    }
}

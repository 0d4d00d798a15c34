// Stands in for quickjs-android's QuickJS entry point (com.shiqi.quickjs, not served): a plain stand-in, no JavaScript engine is here.
package com.shiqi.quickjs;

public final class QuickJS {
    public static final class Builder {
        public QuickJS build() {
            return new QuickJS();
        }
    }

    public JSRuntime createJSRuntime() {
        return new JSRuntime();
    }
}

// Stands in for quickjs-android's QuickJS entry point (com.shiqi.quickjs, not served): makes the runtime whose contexts run scripts on Rhino (org.mozilla:rhino).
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

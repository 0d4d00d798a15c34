// Stands in for quickjs-android's JSContext (com.shiqi.quickjs, not served): without the engine no script runs, so evaluate fails and the caller's failure path runs.
package com.shiqi.quickjs;

public final class JSContext implements AutoCloseable {
    private String logPath;

    // File that the script's log output would be written to.
    public void setLogPath(String path) {
        this.logPath = path;
    }

    public Object evaluate(String script, String fileName) {
        throw new IllegalStateException("No JavaScript engine to run " + fileName);
    }

    @Override
    public void close() {
    }
}

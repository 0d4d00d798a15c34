// Stands in for quickjs-android's JSContext (com.shiqi.quickjs, not served): hands the script on to Rhino (org.mozilla:rhino) with the QuickJS --std globals it uses (print into the log file, std, os, console).
package com.shiqi.quickjs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class JSContext implements AutoCloseable {
    private String logPath;
    private Writer log;

    // File that the script's print output is written to.
    public void setLogPath(String path) {
        this.logPath = path;
    }

    // std.exit: the script run ends here.
    private static final class ExitError extends Error {
        ExitError() {
            super("std.exit");
        }
    }

    public Object evaluate(String script, String fileName) {
        Context cx = Context.enter();
        try {
            // interpreted, as Rhino runs on Android (no class generation)
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            ScriptableObject scope = cx.initStandardObjects();
            defineGlobals(scope);
            try {
                return cx.evaluateString(scope, script, fileName, 1, null);
            } catch (ExitError exit) {
                return null;
            }
        } finally {
            Context.exit();
            closeLog();
        }
    }

    private void defineGlobals(ScriptableObject scope) {
        LambdaFunction print = new LambdaFunction(scope, "print", 1, (cx, sc, thisObj, args) -> {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    line.append(' ');
                }
                line.append(ScriptRuntime.toString(args[i]));
            }
            writeLog(line.append('\n').toString());
            return Context.getUndefinedValue();
        });
        ScriptableObject.putProperty(scope, "print", print);
        NativeObject console = new NativeObject();
        ScriptableObject.putProperty(console, "log", print);
        ScriptableObject.putProperty(scope, "console", console);

        NativeObject std = new NativeObject();
        ScriptableObject.putProperty(std, "loadScript", new LambdaFunction(scope, "loadScript", 1, (cx, sc, thisObj, args) -> {
            String name = ScriptRuntime.toString(args[0]);
            try {
                return cx.evaluateString(scope, new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8), name, 1, null);
            } catch (IOException e) {
                throw ScriptRuntime.throwError(cx, scope, "could not load '" + name + "'");
            }
        }));
        ScriptableObject.putProperty(std, "loadFile", new LambdaFunction(scope, "loadFile", 1, (cx, sc, thisObj, args) -> {
            try {
                return new String(Files.readAllBytes(new File(ScriptRuntime.toString(args[0])).toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }));
        // Always gives undefined, while QuickJS's std.getenv returns the environment variable's
        // value when it is set.
        ScriptableObject.putProperty(std, "getenv", new LambdaFunction(scope, "getenv", 1, (cx, sc, thisObj, args) -> Context.getUndefinedValue()));
        // Unlike QuickJS, where std.exit ends the whole process, this error is caught in evaluate,
        // which then returns null.
        ScriptableObject.putProperty(std, "exit", new LambdaFunction(scope, "exit", 1, (cx, sc, thisObj, args) -> {
            throw new ExitError();
        }));
        NativeObject err = new NativeObject();
        // Only %s is filled in, left to right, one per extra argument, where QuickJS's printf also
        // takes C format specifiers such as %d.
        ScriptableObject.putProperty(err, "printf", new LambdaFunction(scope, "printf", 2, (cx, sc, thisObj, args) -> {
            String text = ScriptRuntime.toString(args[0]);
            for (int i = 1; i < args.length; i++) {
                text = text.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(ScriptRuntime.toString(args[i])));
            }
            System.err.print(text);
            return Context.getUndefinedValue();
        }));
        ScriptableObject.putProperty(std, "err", err);
        ScriptableObject.putProperty(scope, "std", std);

        NativeObject os = new NativeObject();
        // Only mtime is set on the returned object, where QuickJS's os.stat also reports fields
        // such as size and mode.
        ScriptableObject.putProperty(os, "stat", new LambdaFunction(scope, "stat", 1, (cx, sc, thisObj, args) -> {
            File file = new File(ScriptRuntime.toString(args[0]));
            Scriptable stat = cx.newObject(scope);
            ScriptableObject.putProperty(stat, "mtime", (double) file.lastModified());
            return cx.newArray(scope, new Object[]{stat, file.exists() ? 0 : -2});
        }));
        ScriptableObject.putProperty(scope, "os", os);
    }

    private void writeLog(String text) {
        try {
            if (log == null) {
                if (logPath == null) {
                    System.out.print(text);
                    return;
                }
                log = new OutputStreamWriter(new FileOutputStream(logPath), StandardCharsets.UTF_8);
            }
            log.write(text);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the log " + logPath, e);
        }
    }

    private void closeLog() {
        if (log != null) {
            try {
                log.close();
            } catch (IOException ignore) {
            }
            log = null;
        }
    }

    @Override
    public void close() {
        closeLog();
    }
}

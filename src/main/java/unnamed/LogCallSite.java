/*
 * Identifies a logging call site for the Flogger LogSite API by class name, method name, line
 * number and an optional file name. equals compares class, method and line but not the file name.
 * The hash is computed on first use and cached in cachedHashCode.
 */
package unnamed;

import com.google.common.flogger.LogSite;
import com.google.common.flogger.util.Checks;

public final class LogCallSite extends LogSite {
    public final String className;
    public final String fileName;
    public final int lineNumber;
    public final String methodName;
    public int cachedHashCode = 0;

    public LogCallSite(String className, int lineNumber, String methodName, String fileName) {
        this.className = Checks.checkNotNull(className, "class name");
        this.methodName = Checks.checkNotNull(methodName, "method name");
        this.lineNumber = lineNumber;
        // fileName is not checked and may be null.
        this.fileName = fileName;
    }

    public boolean equals( Object obj) {
        if (!(obj instanceof LogCallSite)) {
            return false;
        }
        LogCallSite lSite = (LogCallSite) obj;
        if (this.className.equals(lSite.className) && this.methodName.equals(lSite.methodName) && this.lineNumber == lSite.lineNumber) {
            return true;
        }
        return false;
    }

    public String getClassName() {
        // Converts slash-separated class names to dotted form; for example, com/foo/Bar becomes
        // com.foo.Bar.
        return this.className.replace('/', '.');
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getLineNumber() {
        // Only the low 16 bits are reported: 0 to 65535 come back unchanged, while 65536 comes
        // back as 0. equals and hashCode still use the full value.
        return this.lineNumber & 65535;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public int hashCode() {
        // Zero doubles as the "not yet computed" marker, so a hash that really equals 0 is
        // recomputed on every call. Concurrent callers compute the same value from final fields.
        int h = this.cachedHashCode;
        if (h != 0) {
            return h;
        }
        // Folds in className and then methodName via StringUtils.combineHash, starting from 4867
        // with multiplier 31, then adds the raw line number.
        h = StringUtils.combineHash(StringUtils.combineHash(4867, 31, this.className), 31, this.methodName) + this.lineNumber;
        this.cachedHashCode = h;
        return h;
    }
}

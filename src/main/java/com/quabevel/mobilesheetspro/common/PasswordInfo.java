/*
 * A mutable result holder: the PDF opener writes needPassword directly, and callers read it
 * afterwards through the getter.
 */
package com.quabevel.mobilesheetspro.common;

/**
 * Password state of one PDF file, filled in by PdfRenderLibrary.openDocument: needPassword is set
 * when the file is encrypted and the given password did not open it.
 */
public final class PasswordInfo {
    public boolean needPassword;

    public final boolean getNeedPassword() {
        return needPassword;
    }
}

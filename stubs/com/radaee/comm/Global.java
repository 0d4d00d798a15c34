// Stands in for RadaeePDF's com.radaee.comm.Global (not served); members come with their callers.
package com.radaee.comm;

public class Global {
    // Activates the engine with a licence key; the stand-in activates nothing and answers "not licensed".
    public static boolean a(android.content.Context context, String key) {
        return false;
    }
}

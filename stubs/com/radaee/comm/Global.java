// Stands in for RadaeePDF's com.radaee.comm.Global (not served); members come with their callers.
package com.radaee.comm;

public class Global {
}

// Stands in for RadaeePDF's com.radaee.comm.RDStream (not served); members come with their callers.
package com.radaee.comm;

public class RDStream {
}

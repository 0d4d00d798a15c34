// Stands in for RadaeePDF's com.radaee.pdf.Path (not served); members come with their callers.
package com.radaee.pdf;

public class Path {
}

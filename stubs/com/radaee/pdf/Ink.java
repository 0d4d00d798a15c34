// Stands in for RadaeePDF's com.radaee.pdf.Ink (not served); members come with their callers.
package com.radaee.pdf;

public class Ink {
}

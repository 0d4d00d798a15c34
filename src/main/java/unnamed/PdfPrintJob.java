/*
 * Declares a final print job type that adds nothing to PrintJobBase.
 */
package unnamed;

public final class PdfPrintJob extends PrintJobBase
{

}

/*
 * Holds flags only and has no logic; every field starts false, so a fresh instance asks for a new
 * file with nothing drawn, cropped, rebuilt or kept.
 */
package unnamed;

/**
 * What a PdfPageExporter does while it writes pages: write into the open document itself
 * (writeBack) or a new file, draw annotations (and form fields, and keep links), crop to the page
 * bounds, rebuild the page order, keep page rotations, and update the outline. All off until set.
 */
public final class ExportOptions {
    public boolean writeBack;
    public boolean annotations;
    public boolean autoCrop;
    public boolean rebuildStructure;
    public boolean renderForms;
    public boolean keepRotation;
    public boolean preserveLinks;
    public boolean updateOutline;
}

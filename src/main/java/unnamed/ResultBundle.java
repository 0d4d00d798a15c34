/*
 * Copies six parts out of an AuthProvider into typed final fields, casting each one. Construction
 * throws ClassCastException if any provider field holds an object of another type.
 */
package unnamed;

public final class ResultBundle {
    public final HeaderPart header;
    public final FooterPart footer;
    public final OptionsPart options;
    public final MetadataPart metadata;
    public final PayloadPart payload;
    public final SummaryPart summary;

    public ResultBundle(AuthProvider authProvider) {
        this.header = (HeaderPart) authProvider.header;
        this.payload = (PayloadPart) authProvider.payload;
        this.footer = (FooterPart) authProvider.footer;
        this.metadata = (MetadataPart) authProvider.metadata;
        this.options = (OptionsPart) authProvider.options;
        this.summary = (SummaryPart) authProvider.summary;
    }
}

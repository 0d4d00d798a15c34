/*
 * Replaces every literal occurrence of search with the source's name; all three kind branches do
 * the same, so kind has no effect on the result.
 */
package unnamed;

public final class StringReplacer implements Transformer
{
    public final int kind;
    public final String search;
    public final Chord source;
    
    public StringReplacer(final String search, final Chord source, final int kind) {
        this.kind = kind;
        this.search = search;
        this.source = source;
    }
    
    @Override
    public final String applyReplacement(final String s) {
        switch (this.kind) {
            case 0: {
                // Plain text, not a pattern: search X with name C turns aXbX into aCbC.
                return s.replace(this.search, this.source.name);
            }
            case 1: {
                return s.replace(this.search, this.source.name);
            }
            default: {
                return s.replace(this.search, this.source.name);
            }
        }
    }
}

/*
 * An operator that subscribes its upstream source with an observer wrapping the downstream one.
 * Kind 0 uses a MappedObserver over source; any other kind uses a TaggedObserver built with source
 * and 0.
 */
package unnamed;

public final class ItemBinder extends UpstreamOperator {
    public final int kind;
    public final Mapper source;

    public ItemBinder(UpstreamSource upstream, Mapper source, int kind) {
        super(upstream);
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void bindTo(Downstream observer) {
        switch (this.kind) {
            case 0:
                MappedObserver mapped = new MappedObserver(observer, this.source);
                ((UpstreamSource) this.upstream).subscribe(mapped);
                return;
            default:
                TaggedObserver tagged = new TaggedObserver(observer, this.source, 0);
                ((UpstreamSource) this.upstream).subscribe(tagged);
        }
    }
}

/*
 * Lets an ArgFunction that answers a Boolean serve as a Predicate, as removeIf needs.
 */
package unnamed;

import java.util.function.Predicate;

public final class PredicateAdapter implements Predicate<Object> {
    public final ArgFunction filter;
    public final int kind;

    public PredicateAdapter(ArgFunction filter, int kind) {
        this.filter = filter;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object value) {
        return (Boolean) this.filter.apply(value);
    }
}

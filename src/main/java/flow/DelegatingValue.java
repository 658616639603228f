/*
 * Value that keeps a source Value; the constructor ignores its owner.
 */
package flow;

import owner.ValueOwner;

final class DelegatingValue implements Value {
    private final Value source;

    public DelegatingValue(final Value source, final ValueOwner owner)
    {
        this.source = source;
    }
}

/*
 * Compared by identity, since equals is not overridden; the name is used only by toString.
 */
package marker;

/**
 * A named identity token.
 */
public final class Marker {
    private final String name;

    public Marker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

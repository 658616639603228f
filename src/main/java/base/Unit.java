/*
 * Only INSTANCE exists because the constructor is private; toString always prints the fixed word
 * Unit.
 */
package base;

/**
 * The single "no result" value returned by calls that complete without one.
 */
public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "Unit";
    }
}

package owner;

/**
 * Owner of a wrapped value; the callers only ever pass null.
 */
public interface ValueOwner {
}

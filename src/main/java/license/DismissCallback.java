/*
 * Callback a host activity implements to learn the license dialog closed.
 */
package license;

public interface DismissCallback {
    void onDismissed();
}

/*
 * A single enum constant serves as the suspension marker and is compared by identity.
 */
package intrinsics;

/**
 * Holds the marker a suspending call returns when it has suspended.
 */
public enum CoroutineSingletons {
    COROUTINE_SUSPENDED;

    public static Object getCoroutineSuspended() {
        return COROUTINE_SUSPENDED;
    }
}

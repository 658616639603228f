package coroutines;

/**
 * The caller's continuation passed through SequenceScope; nothing resumes it here.
 */
public interface Continuation {
}

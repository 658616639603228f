package app.declarations;

/**
 * Declaration contract; nothing in the tree calls a member of it.
 */
public interface CallableDeclaration {
}

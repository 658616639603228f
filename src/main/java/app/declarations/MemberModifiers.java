/*
 * Combines the callable declaration and function base types and adds boolean queries for member
 * modifiers; it declares no behavior of its own.
 */
package app.declarations;

import app.functions.FunctionBase;

public interface MemberModifiers extends CallableDeclaration, FunctionBase {

    public abstract boolean isExternal();

    public abstract boolean isInfix();

    public abstract boolean isOperator();

    public abstract boolean isInline();

    public abstract boolean isSuspend();
}

/*
 * Joins the named and annotated declaration interfaces into one type without adding members.
 */
package app.declarations;

public interface DeclarationHolder extends NamedDeclaration, AnnotatedDeclaration
{
}

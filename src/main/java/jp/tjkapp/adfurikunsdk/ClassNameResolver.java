/*
 * Qualifies bare adapter class names with this package so they can be loaded by name.
 */
package jp.tjkapp.adfurikunsdk;

class ClassNameResolver {
    /**
     * An adapter named without a package is one of this package's classes, e.g. "API_YDN".
     */
    static String resolveClassName(String className) {
        // Any dot counts as already qualified, and the name is returned unchanged.
        if (className.indexOf('.') >= 0) {
            return className;
        }
        return ClassNameResolver.class.getPackage().getName() + "." + className;
    }
}

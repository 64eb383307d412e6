package app.core;

/**
 * Adds nothing to StringsBase. The protected constructor allows creation only within the package
 * or by subclasses.
 */
class DefaultProxy extends LocalizedStrings.StringsBase {
    protected DefaultProxy() {
    }
}

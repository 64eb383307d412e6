/*
 * Concrete LocalizedStrings.StringsBase subclass that adds no members of its own.
 */
package app.core;

class DefaultStrings extends LocalizedStrings.StringsBase {
    protected DefaultStrings() {
    }
}

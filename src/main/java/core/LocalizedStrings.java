package core;

/**
 * app.core.LocalizedStrings under the name its callers in other packages import; the whole API is
 * there.
 */
public class LocalizedStrings extends app.core.LocalizedStrings {
    private LocalizedStrings() {
    }
}

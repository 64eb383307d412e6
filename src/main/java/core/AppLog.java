package core;

/**
 * app.core.AppLog under the name its callers in other packages import; the whole API is there.
 */
public class AppLog extends app.core.AppLog {
    private AppLog() {
        super(null);
    }
}

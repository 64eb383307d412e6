package app.core;

/**
 * The logger under the name most callers import; the whole API is AppLog's.
 */
public class Logger extends AppLog {
    private Logger() {
        super(null);
    }
}

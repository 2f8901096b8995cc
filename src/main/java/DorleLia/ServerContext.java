package DorleLia;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the sessions of one server share: the catalog of databases and the log.
 * Log levels: 0 error, 1 information, 2 detail.
 */
public class ServerContext
{
    private static final Logger LOG = Logger.getLogger("DorleLia.server");
    private static final Level[] LEVELS = { Level.SEVERE, Level.INFO, Level.FINE };

    public final Catalog catalog;

    public ServerContext(Catalog catalog)
    {
        this.catalog = catalog;
    }

    public void log(int level, String source, String message)
    {
        LOG.log(LEVELS[Math.min(level, LEVELS.length - 1)], "[{0}] {1}", new Object[] { source, message });
    }
}

package cn.melreza.iep.sdk;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client's log: java.util.logging at the configured level (a level name such as INFO or OFF).
 */
public final class HsaLog {

    private final Logger logger;

    private HsaLog(Logger logger) {
        this.logger = logger;
    }

    public static HsaLog get(Class<?> type, String level) {
        Logger logger = Logger.getLogger(type.getName());
        logger.setLevel(Level.parse(level));
        return new HsaLog(logger);
    }

    /** Logs String.format(format, args) when the level lets INFO through. */
    public void info(String format, Object... args) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info(String.format(format, args));
        }
    }
}

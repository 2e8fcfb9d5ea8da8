// Stand-in for the leap library's log factory, over SLF4J.
package leap.lang.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log get(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }
}

package com.rs.jdbc.dv.log;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Core;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;

/**
 * A log4j appender that keeps the events it receives in memory until they are drained, for the
 * server's TraceBrowse log (connection property TraceBrowseAppender names it). A configuration
 * declares it as, for example:
 *
 * <pre>
 * &lt;Collection name="TraceBrowse"&gt;
 *   &lt;MarkerFilter marker="DV.SQL" onMatch="ACCEPT" onMismatch="DENY"/&gt;
 * &lt;/Collection&gt;
 * </pre>
 *
 * @param <T>
 *            the type of collection that drain returns
 */
@Plugin(name = CollectionAppender.PLUGIN_NAME, category = Core.CATEGORY_NAME, elementType = Appender.ELEMENT_TYPE, printObject = true)
public final class CollectionAppender<T extends Collection<LogEvent>> extends AbstractAppender {

    static final String PLUGIN_NAME = "Collection";

    /**
     * drain returns a ConcurrentLinkedQueue, whose iterator tolerates removal while a for-each
     * loop runs over it.
     *
     * @param name
     *            the appender name, required
     * @param filter
     *            an optional filter
     */
    @PluginFactory
    public static CollectionAppender<ConcurrentLinkedQueue<LogEvent>> createAppender(
            @PluginAttribute("name") @Required(message = "No name provided for CollectionAppender") final String name,
            @PluginElement("Filter") final Filter filter) {
        return new CollectionAppender<>(name, filter, ConcurrentLinkedQueue::new);
    }

    /**
     * Events appended by the logging threads are frozen there: the message becomes its formatted
     * text (a flow exit's result, for example, is printed now, not when it is drained, and the
     * snapshot's getMessage().toString() is that text), and the thread and location, which log4j
     * may look up lazily from the current thread, are read while still on the logging thread.
     */
    private static LogEvent snapshot(final LogEvent event) {
        final Log4jLogEvent.Builder builder = new Log4jLogEvent.Builder(event)
                .setThreadId(event.getThreadId())
                .setThreadName(event.getThreadName())
                .setThreadPriority(event.getThreadPriority());
        if (event.isIncludeLocation()) {
            builder.setSource(event.getSource());
        }
        final Message message = event.getMessage();
        if (message != null) {
            builder.setMessage(new SimpleMessage(message.getFormattedMessage()));
        }
        return builder.build();
    }

    /**
     * Lock-free: drain moves the events out one by one, so an event appended meanwhile is either
     * in this drain or in the next one, never lost.
     */
    private final Queue<LogEvent> events = new ConcurrentLinkedQueue<>();

    private final Supplier<T> collectionFactory;

    private CollectionAppender(final String name, final Filter filter, final Supplier<T> collectionFactory) {
        super(name, filter, null, true, Property.EMPTY_ARRAY);
        this.collectionFactory = collectionFactory;
    }

    @Override
    public void append(final LogEvent event) {
        events.add(snapshot(event));
    }

    /**
     * Removes the buffered events and returns them in the order they were appended, in a new
     * collection that belongs to the caller (empty when nothing was buffered).
     */
    public T drain() {
        final T drained = collectionFactory.get();
        LogEvent event;
        while ((event = events.poll()) != null) {
            drained.add(event);
        }
        return drained;
    }
}

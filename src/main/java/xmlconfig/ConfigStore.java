/*
 * Keeps one config tree in memory, loaded from a ConfigSource as XML and written back to the same
 * source. The constructor schedules getConfig on a shared pool of three threads. getConfig parses
 * once under lock and caches the root. writeConfig serializes a tree under the same lock and makes
 * it the cache only after a successful flush. readConfig turns pull-parser events into Container,
 * ContainerGroup and Item objects, and the write methods recurse over the tree emitting the same
 * element and attribute names, so a saved tree reads back into the same shape.
 */
package xmlconfig;

import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ConfigStore {
    public ConfigSource source;
    public final static String TAG = "j";
    /**
     * Root of the last tree read or written. It is null until a read succeeds, so while it stays
     * null every getConfig call reads the source again.
     */
    public ConfigNode cache = null;
    /**
     * Held both by the first parse in getConfig and by every write, so a write cannot interleave
     * with a read or with another write.
     */
    public final Object lock = new Object();
    /**
     * Static, so loads and saves from every store share these three threads and may run in any
     * order relative to one another.
     */
    public final static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    public ConfigStore(ConfigSource source) {
        this.source = source;
        // Loading starts before the constructor returns. A caller that reaches getConfig first
        // either blocks on lock until this load finishes, or does the read itself if it takes the
        // lock first.
        loadAsync();
    }


    // Background threads get the highest priority for config I/O.
    public final void raisePriority() {
        Thread thread = Thread.currentThread();
        // Only threads other than the main thread are raised, so a main-thread call to save keeps
        // its normal priority.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            thread.setPriority(Thread.MAX_PRIORITY);
        }
    }

    public final void loadAsync() {
        EXECUTOR.execute(this::getConfig);
    }

    public void saveAsync(ConfigNode node) {
        EXECUTOR.execute(() -> saveConfig(node));
    }

    /**
     * Reads only the name and locale attributes of the current start tag, and a missing attribute
     * comes back as null. readConfig attaches the items later, as their end tags arrive.
     */
    public final Container parseContainer(XmlPullParser parser) {
        Container container = new Container();
        container.setName(parser.getAttributeValue(null, "name"));
        container.setLocale(parser.getAttributeValue(null, "locale"));
        return container;
    }

    public final ContainerGroup parseContainerGroup(XmlPullParser parser) {
        ContainerGroup containerGroup = new ContainerGroup();
        containerGroup.setName(parser.getAttributeValue(null, "name"));
        containerGroup.setLocale(parser.getAttributeValue(null, "locale"));
        return containerGroup;
    }

    /**
     * Each missing attribute arrives as null, and the type string is passed to the Item
     * constructor that converts it with Type.fromString.
     */
    public final Item parseItem(XmlPullParser parser) {
        String itemName = parser.getAttributeValue(null, "name");
        String itemValue = parser.getAttributeValue(null, "value");
        String type = parser.getAttributeValue(null, "type");
        return new Item(itemName, itemValue, type);
    }

    public final void saveConfig(ConfigNode node) {
        writeConfig(node);
    }

    public ConfigNode getConfig() {
        synchronized (lock) {
            // A read happens only while the cache is null, so after the first successful load
            // every later call returns the same tree without touching the source.
            if (cache == null) {
                cache = readConfig();
                if (cache == null) {
                    Log.e(TAG, "read result is null");
                }
            }
            return cache;
        }
    }

    // Returns the first ContainerGroup as root, or the last Container if there is none.
    public final ConfigNode readConfig() {
        raisePriority();
        ConfigNode root = null;
        ConfigNode container = null;
        ConfigNode containerGroup = null;
        // Stack of groups whose end tags have not been reached yet. Its top is the group that
        // receives closed containers and closed nested groups.
        ArrayDeque<ConfigNode> openGroups = new ArrayDeque<>();
        // try-with-resources closes the stream whether parsing ends, fails or returns early. A
        // null stream means the source has no data and gives a null result.
        try (InputStream inputStream = source.getInputStream()) {

            if (inputStream == null) {
                return null;
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // Decoded as UTF-8, the encoding writeConfig declares.
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();

            Item item = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("ContainerGroup".equals(xmlPullParser.getName())) {
                            containerGroup = parseContainerGroup(xmlPullParser);
                            // Later groups are not new roots. They are attached to the group that
                            // encloses them when their end tag is reached.
                            if (root == null) {
                                root = containerGroup;
                            }
                            openGroups.push(containerGroup);
                        } else if ("Container".equals(xmlPullParser.getName())) {
                            // Each start tag replaces the current container. The previous one was
                            // already attached to its group when its end tag arrived.
                            container = parseContainer(xmlPullParser);
                        } else if ("Item".equals(xmlPullParser.getName())) {
                            item = parseItem(xmlPullParser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("Item".equals(xmlPullParser.getName())) {
                            // An Item goes to the Container most recently opened. An Item that
                            // appears before any Container is dropped.
                            if (container != null) {
                                container.addItem(item);
                            }

                        } else if ("Container".equals(xmlPullParser.getName())) {
                            // With no open group, for example a top-level Container, nothing
                            // receives the container, and it can only become the result through
                            // the fallback at the end.
                            if (containerGroup != null) {
                                containerGroup.addNode(container);
                            }

                        } else if ("ContainerGroup".equals(xmlPullParser.getName())) {
                            // The closed group joins its enclosing group, which becomes the
                            // current group again. Root has no enclosing group.
                            ConfigNode closed = openGroups.pop();
                            // Example: for group a containing group b containing container c, a is
                            // pushed as root, then b is pushed, and c is added to b. Closing b
                            // pops it, peeks a and adds b to a. Closing a pops it, peeks null, and
                            // readConfig returns a.
                            containerGroup = openGroups.peek();
                            if (containerGroup != null) {
                                containerGroup.addNode(closed);
                            }
                        }

                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // After a parse or read error, null is returned, so the partial tree is not cached.
            Log.e(TAG, "", e);
            return null;
        }
        // A group root wins. Otherwise the result is the last Container parsed, or null for a
        // document with neither.
        return (root != null) ? root : container;
    }

    /**
     * The synchronous counterpart of saveAsync: it writes on the calling thread and blocks while
     * another read or write holds lock.
     */
    public void save(ConfigNode node) {
        writeConfig(node);
    }

    public final void writeContainer(Container container, XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "Container");
        serializer.attribute(null, "name", container.getName());
        // The locale attribute is written only when set, so a null locale reads back as null
        // because the attribute is absent.
        if (container.getLocale() != null) {
            serializer.attribute(null, "locale", container.getLocale());
        }
        List<Item> items = container.getItems();
        for (Item item : items) {
            writeItem(item, serializer);
        }
        serializer.endTag(null, "Container");
    }


    public final void writeContainerGroup(ContainerGroup containerGroup, XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "ContainerGroup");
        serializer.attribute(null, "name", containerGroup.getName());
        if (containerGroup.getLocale() != null) {
            serializer.attribute(null, "locale", containerGroup.getLocale());
        }
        List<ConfigNode> children = containerGroup.getChildren();
        // Children are written in list order, containers through writeContainer and groups
        // recursively, which mirrors the nesting that readConfig rebuilds.
        for (ConfigNode child : children) {
            if (child.isContainer()) {
                writeContainer((Container) child, serializer);
            } else {
                writeContainerGroup((ContainerGroup) child, serializer);
            }
        }
        serializer.endTag(null, "ContainerGroup");
    }

    public final void writeConfig(ConfigNode node) {
        raisePriority();
        synchronized (lock) {
            XmlSerializer serializer = Xml.newSerializer();
            // AssetSource throws here and FileSource may return null. Both outcomes leave the
            // source and the cache as they were.
            try (OutputStream outputStream = source.getOutputStream()) {
                if (outputStream == null) {
                    return;
                }
                serializer.setOutput(outputStream, "UTF-8");
                // The XML declaration says UTF-8 and standalone=true.
                serializer.startDocument("UTF-8", true);
                if (node.isContainer()) {
                    writeContainer((Container) node, serializer);
                } else {
                    writeContainerGroup((ContainerGroup) node, serializer);
                }
                serializer.endDocument();
                outputStream.flush();
                // The cache becomes this node only after the whole document is flushed, and it
                // holds the same object the caller passed in, not a copy.
                cache = node;
            } catch (IllegalAccessException | IOException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    public final void writeItem(Item item, XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "Item");
        serializer.attribute(null, "name", item.getName());
        // A null value is left out (the serializer rejects it) and reads back as null.
        if (item.getValue() != null) {
            serializer.attribute(null, "value", item.getValue());
        }
        // Unlike value, the type is always written, using the string from Type.getValue.
        serializer.attribute(null, "type", item.getType().getValue());
        serializer.endTag(null, "Item");
    }

}

package app.config;

import com.sysalix.voice.activation.xmlhelper.Type;

/**
 * Names the value being read or written and gives its type.
 */
public interface ConfigQuery {
    String getName();
    Type getType();

    /**
     * The same string as getName(), used as the Bundle key of the value.
     */
    String getKey();

    /**
     * The same string as getName().
     */
    String b();
}

package app.config;

import com.sysalix.voice.activation.xmlhelper.Type;

/**
 * Names the value being read or written and gives its type.
 */
public interface ConfigQuery {
    String getName();
    Type getType();
}

/*
 * Stream pair that ConfigStore reads its XML from and writes it back to.
 */
package xmlconfig;

import java.io.InputStream;
import java.io.OutputStream;

public interface ConfigSource {
    OutputStream getOutputStream() throws IllegalAccessException;

    InputStream getInputStream();
}

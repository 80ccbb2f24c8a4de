package engine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way name mapping used where model names are stored or compared in their encrypted form
 * (RenvaRelFileInfo.initCryptNames). The same input always gives the same 8 hex digits, the
 * width of the hashed group names of the configuration. There is no decoder.
 */
public final class NameCipher {

    public String encrypt(String name) {
        if (name == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                builder.append(String.format("%02x", digest[i]));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

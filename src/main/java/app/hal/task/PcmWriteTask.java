package app.hal.task;

/**
 * Text form of a SessionInfo status code, as SessionInfo.toString prints it. The HAL's status
 * names are not known here, so every code prints as its hex value.
 */
public final class PcmWriteTask {
    public static final String toString(int o) {
        return "0x" + Integer.toHexString(o);
    }
}

/*
 * Pairs a result code with a message that embeds that code, so the message of FAILURE reads
 * "FAILURE(-1)" and that of SUCCESS reads "SUCCESS(0)".
 */
package com.sysalix.voice.activation.libupdate;

public class LibUpdateResult {
    public static final LibUpdateResult SUCCESS = new LibUpdateResult(0, "SUCCESS");
    public static final LibUpdateResult FAILURE = new LibUpdateResult(-1, "FAILURE");
    public final int code;
    public final String message;

    public LibUpdateResult(int code, String message) {
        this.code = code;
        this.message = message + "(" + code + ")";
    }
}

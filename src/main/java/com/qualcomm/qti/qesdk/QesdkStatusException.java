/*
 * Checked exception whose message ends with the failing status. For example, status 3 gives "Api
 * call failed with status: 3".
 */
package com.qualcomm.qti.qesdk;

public class QesdkStatusException extends Exception {
    private static final String DEFAULT_MESSAGE = "Api call failed with status: ";

    /**
     * The status is appended directly after the message, so the message must bring its own
     * trailing separator.
     */
    public QesdkStatusException(String message, int status) {
        super(message + status);
    }

    public QesdkStatusException(int status) {
        super("Api call failed with status: " + status);
    }
}

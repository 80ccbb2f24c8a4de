/*
 * Static helpers for the QESDK client, and neither class can be instantiated. LOG forwards to
 * Android's Log at error, info and debug levels, and it turns a null message into the text "null".
 * ArrayUtils converts int arrays between primitive and boxed form, element by element, keeping the
 * length and order.
 */
package com.qualcomm.qti.qesdk;

import android.util.Log;

final class QesdkUtils {
    private QesdkUtils() {
    }

    static final class LOG {
        private LOG() {
        }

        static void e(String tag, String msg) {
            // String.valueOf makes a null message print as "null" rather than being passed on as
            // null.
            Log.e(tag, String.valueOf(msg));
        }

        static void i(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        static void d(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    static final class ArrayUtils {
        private ArrayUtils() {
        }

        static Integer[] toObjectArray(int[] values) {
            Integer[] result = new Integer[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = values[i];
            }
            return result;
        }

        static int[] toPrimitiveArray(Integer[] values) {
            int[] result = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                // Unboxing throws NullPointerException if any element is null.
                result[i] = values[i];
            }
            return result;
        }
    }
}

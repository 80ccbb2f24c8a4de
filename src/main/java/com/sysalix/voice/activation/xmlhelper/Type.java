/*
 * Lists the value types a setting can hold, each keyed by an upper-case string; fromString maps
 * such a string back to its constant, and each is* check tests a single constant.
 */
package com.sysalix.voice.activation.xmlhelper;

public enum Type {

    UNKNOWN("UNKNOWN"),
    STRING("STRING"),
    INTEGER("INTEGER"),
    FLOAT("FLOAT"),
    BOOLEAN("BOOLEAN");

    private final String mValue;

    Type(String value) {
        mValue = value;
    }

    public static Type[] allTypes() {
        return new Type[] {
            UNKNOWN, STRING, INTEGER, FLOAT, BOOLEAN
        };
    }

    /**
     * Matching is exact and case-sensitive: "INTEGER" gives INTEGER, but "integer" or null gives
     * UNKNOWN.
     */
    public static Type fromString(String typeString) {
        for (Type type : values()) {
            if (type.getValue().equals(typeString)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isBoolean() {
        return this == BOOLEAN;
    }

    public boolean isFloat() {
        return this == FLOAT;
    }

    public boolean isInteger() {
        return this == INTEGER;
    }

    public boolean isString() {
        return this == STRING;
    }
}

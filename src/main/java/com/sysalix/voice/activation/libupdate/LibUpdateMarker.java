/*
 * Empty abstract type; the LibUpdateBinder constructor that takes one ignores the value.
 */
package com.sysalix.voice.activation.libupdate;

public abstract class LibUpdateMarker {
}

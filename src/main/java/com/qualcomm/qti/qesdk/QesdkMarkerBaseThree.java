/*
 * Empty abstract class with no members; subclasses supply all behavior.
 */
package com.qualcomm.qti.qesdk;

public abstract class QesdkMarkerBaseThree {
}

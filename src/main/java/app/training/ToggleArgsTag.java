/*
 * Empty abstract class: it declares no members and cannot be instantiated.
 */
package app.training;

public abstract class ToggleArgsTag {
}

/*
 * Final class with no members.
 */
package widget;

public final class EmptyHolder {
}

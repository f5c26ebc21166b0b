/*
 * Holds fixed integer ids named for empty, error and retry strings.
 */
package widget;

public final class StringIds {
    public static final int emptyMessage = 2132017493;
    public static final int errorMessage = 2132017492;
    public static final int retryLabel = 2132017526;
}

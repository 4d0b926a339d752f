/*
 * Shared throw of the HIDL stubs, reached when an array in a reply has the wrong length.
 */
package kotlin.ranges;

public final class IntProgression$$ExternalSyntheticBUOutline0 {
    public static void m(String message) {
        throw new IllegalArgumentException(message);
    }
}

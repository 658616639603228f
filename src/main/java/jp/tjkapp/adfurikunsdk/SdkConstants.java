/*
 * Holds a default retry count of four that any code can reassign.
 */
package jp.tjkapp.adfurikunsdk;

public abstract class SdkConstants {
    public static int defaultRetryCount = 4;
}

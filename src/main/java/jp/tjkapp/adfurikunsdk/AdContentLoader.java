/*
 * Only a holder type: the result an adapter fills in and API_Base reads back.
 */
package jp.tjkapp.adfurikunsdk;

/**
 * What an adapter's getContent hands back: a result code (0 = ok) and the creative.
 */
public class AdContentLoader {
    public static class ContentResult {
        public int resultCode;
        public String content;
    }
}

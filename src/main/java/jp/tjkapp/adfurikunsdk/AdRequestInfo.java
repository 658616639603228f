/*
 * Mutable holder of four public result strings, each starting empty.
 */
package jp.tjkapp.adfurikunsdk;

public class AdRequestInfo {

    public String code = "";
	public String message = "";
	public String detail = "";
	public String url = "";

	public AdRequestInfo() {
    }
}

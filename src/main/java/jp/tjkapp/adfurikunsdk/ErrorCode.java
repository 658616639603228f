/*
 * Wraps a single integer error code, which getCode returns.
 */
package jp.tjkapp.adfurikunsdk;

class ErrorCode {
    private int code;

    public ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}

package encoding;

import org.mozilla.universalchardet.CharsetListener;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * juniversalchardet's detector under the names FileEncodingDetector calls.
 */
public class EncodingSniffer extends UniversalDetector {

    public EncodingSniffer(CharsetListener listener) {
        super(listener);
    }

    public void feed(byte[] buf, int offset, int length) {
        handleData(buf, offset, length);
    }

    public void finish() {
        dataEnd();
    }

    public String getEncoding() {
        return getDetectedCharset();
    }
}

/*
 * Guesses a file's character set with juniversalchardet's UniversalDetector and returns the
 * charset name, or null when none is determined; readLines uses the result to pick its reader's
 * charset.
 */
package app.util;

import java.io.FileInputStream;
import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;

// ファイルエンコーディング自動判別
public class FileEncodingDetector {
    // 判定対象のファイルパス
    private String filePath;

    // コンストラクタ
    public FileEncodingDetector(String filePath) {
        // 判定対象のファイルパスを保存する
        this.filePath = filePath;
    }

    // エンコーディングを判定する
    public String detectEncoding() throws IOException {
        // ファイルから読み出すデータのバッファ(4KB)
        byte[] buf = new byte[4096];

        // ファイルを開く
        String fileName = this.filePath;
        FileInputStream fis = new FileInputStream(fileName);

        // 判定器を生成する
        UniversalDetector detector = new UniversalDetector(null);

        // ファイルを読み出しdetectorに食わせる
        int nread;
        try {
            // Feeds the file in 4 KB chunks until end of file or until the detector reports it has
            // decided.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
        } finally {
            fis.close();
        }

        // 読み出し終わったことをdetectorに通知
        detector.dataEnd();

        // 文字コードが判定できたかどうか
        String encoding = detector.getDetectedCharset();
        if (encoding != null) {
            System.out.println("文字コード = " + encoding);
        }
        else {
            System.out.println("文字コードを判定できませんでした");
        }

        // detectorの内部状態をリセットしておく
        detector.reset();
        // Each call uses a fresh detector, and the name is printed to standard output before it is
        // returned.
        return encoding;
    }
}

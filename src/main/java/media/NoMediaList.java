/*
 * Reads the list file noMediaStoreList.txt from the app's internal data directory and returns the
 * first field of each non-empty line whose path still exists. An empty list comes back when the
 * file is missing, when external storage is not mounted read-write, or after any read error.
 */
package media;

import android.os.Environment;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public abstract class NoMediaList {
    public static ArrayList loadNoMediaList() {
        ArrayList arrayList = new ArrayList();
        boolean readable = false;
        boolean writable = false;
        String externalStorageState = Environment.getExternalStorageState();
        File file = new File(AppUtils.getInternalFilesPath() + "data");
        // Creates the data directory even when no list file exists yet.
        file.mkdirs();
        File listFile = new File(file, "noMediaStoreList.txt");
        if (!listFile.exists()) {
            return arrayList;
        }
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            readable = true;
            writable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            readable = true;
        }
        // A read-only mount sets readable but not writable, so it also returns an empty list.
        if (!writable || !readable) {
            return arrayList;
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(listFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    if (!line.isEmpty()) {
                        // The limit of -1 keeps empty fields; a line without the separator stays
                        // whole in split[0]. Example: "a.mp4 |@| x" gives "a.mp4".
                        String[] split = line.split(" \\|@\\| ", -1);
                        File pathFile = new File(split[0]);
                        if (pathFile.exists()) {
                            arrayList.add(split[0]);
                        }
                    }
                } else {
                    bufferedReader.close();
                    fileInputStream.close();
                    return arrayList;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return arrayList;
        }
    }
}

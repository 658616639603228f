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
    /**
     * Reads paths listed one per line in data/noMediaStoreList.txt under the internal files path,
     * keeping only those that still exist. Returns an empty list when the file is missing or
     * storage is not mounted read-write.
     */
    public static ArrayList loadNoMediaList() {
        ArrayList arrayList = new ArrayList();
        boolean z = false;
        boolean z2 = false;
        String externalStorageState = Environment.getExternalStorageState();
        File file = new File(AppUtils.getInternalFilesPath() + "data");
        // Creates the directory even when the list file is absent.
        file.mkdirs();
        File file2 = new File(file, "noMediaStoreList.txt");
        if (!file2.exists()) {
            return arrayList;
        }
        if ("mounted".equals(externalStorageState)) {
            z = true;
            z2 = true;
        } else if ("mounted_ro".equals(externalStorageState)) {
            z = true;
        }
        // Both flags are set only for "mounted", so read-only storage also yields an empty list.
        if (!z2 || !z) {
            return arrayList;
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(file2);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            while (true) {
                String readLine = bufferedReader.readLine();
                String str = readLine;
                if (readLine != null) {
                    if (!str.isEmpty()) {
                        // Only the field before the first " |@| " is used; a line without the
                        // separator is taken whole as a path.
                        String[] split = str.split(" \\|@\\| ", -1);
                        File file3 = new File(split[0]);
                        if (file3.exists()) {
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

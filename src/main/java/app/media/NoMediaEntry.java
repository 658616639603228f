/*
 * Reads noMediaStoreList.txt from the data folder under the internal files path and turns its
 * lines into path entries or path strings. Each line holds a path and a number separated by " |@|
 * ". Each of the four static readers repeats the same steps: check that external storage is
 * mounted writable, create the data folder, return an empty list if the file is absent, then keep
 * the lines whose path still exists and that pass that reader's own filter. The readers share no
 * state and may be called in any order. Read errors are printed, and whatever was collected up to
 * that point is returned.
 */
package app.media;

import android.os.Environment;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import paths.PathUtil;

/**
 * A path paired with the number from the second field of its list line; both fields are public and
 * mutable.
 */
public class NoMediaEntry {
    public String path;
    public long value;

    public NoMediaEntry(String path, long value) {
        this.path = path;
        this.value = value;
    }

    /**
     * Returns entries for listed, existing paths whose normalized form is not in the given list;
     * the list's elements are compared as given, so an element excludes a line only if it already
     * matches what PathUtil.normalizePath produces.
     */
    public static List loadExcludedEntries(ArrayList arraylist) {
        // i and j encode the storage state: mounted gives 1 and 1, read-only gives 1 and 0,
        // anything else 0 and 0; only the first case reads the file, so a read-only card yields an
        // empty list.
        int i = 1;
        List arraylist1 = new ArrayList();
        int j;
        HashSet hashset = new HashSet(arraylist);
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            j = 1;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            j = 0;
        } else {
            j = 0;
            i = 0;
        }
        File dataDir = new File(AppUtils.getInternalFilesPath() + "data");
        // The data folder is created on every call, before the existence check, even when the list
        // file then turns out to be missing.
        dataDir.mkdirs();
        File listFile = new File(dataDir, "noMediaStoreList.txt");
        if(!listFile.exists()){
            return arraylist1;
        }
        if (i == 1 && j == 1) {
            try (FileInputStream fileinputstream = new FileInputStream(listFile);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream, "UTF-8"))) {
                do {
                    String line = bufferedreader.readLine();
                    if (line == null) {
                        break;
                    }
                    if ( !line.isEmpty()) {
                        // The limit of -1 keeps trailing empty fields, so "a |@| " splits into "a"
                        // and ""; fields[0] is the path and fields[1] the number.
                        String fields[] = line.split(" \\|@\\| ", -1);
                        File entryFile = new File(fields[0]);
                        if (entryFile.exists() && !hashset.contains(PathUtil.normalizePath(fields[0]))) {
                            // The number is parsed as an int and widened into the long field.
                            NoMediaEntry entry = new NoMediaEntry(fields[0], Integer.valueOf(fields[1]).intValue());
                            arraylist1.add(entry);
                        }
                    }
                } while (true);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return arraylist1;
    }

    /**
     * Returns entries for listed, existing paths that appear in paths as exact raw strings, with
     * no normalizing; a null array leaves the set empty, so nothing matches and the result is
     * empty.
     */
    public static List loadIncludedEntries(String paths[]) {
        List list = new ArrayList();
        HashSet hashset = new HashSet();
        if ( paths != null) {
            for(int i = 0; i < paths.length; i++) {
                hashset.add(paths[i].toString());
            }
        }
        // j becomes 1 only when mounted, and k drops to 0 for read-only or any other state, so
        // both are 1 only for a writable mount.
        int j = 0;
        int k = 1;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            j = 1;
            k = 1;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            k = 0;
        } else {
            k = j = 0;
        }
        File dataDir = new File(AppUtils.getInternalFilesPath() + "data");
        dataDir.mkdirs();
        File listFile = new File(dataDir, "noMediaStoreList.txt");
        if(!listFile.exists()){
            return list;
        }
        if (j == 1 && k == 1) {
            try (FileInputStream fileinputstream = new FileInputStream(listFile);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream, "UTF-8"))) {
                do {
                    String line = bufferedreader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (!line.isEmpty()) {
                        String fields[] = line.split(" \\|@\\| ", -1);
                        File entryFile = new File(fields[0]);
                        if (entryFile.exists() && hashset.contains(fields[0])) {
                            NoMediaEntry entry = new NoMediaEntry(fields[0], Integer.valueOf(fields[1]).intValue());
                            list.add(entry);
                        }
                    }
                } while (true);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the path strings of every listed line whose path still exists, dropping the number
     * and filtering against no other list.
     */
    public static ArrayList loadNoMediaPaths() {
        // flag and flag1 are both true only for a writable mount; read-only and other states leave
        // the result empty.
        boolean flag = true;
        boolean flag1 = false;
        ArrayList objList = new ArrayList();
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            flag1 = flag;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            flag1 = false;
            flag = false;
        } else {
            flag = false;
        }
        File dataDir = new File(AppUtils.getInternalFilesPath() + "data");
        dataDir.mkdirs();
        File listFile = new File(dataDir, "noMediaStoreList.txt");
        if(!listFile.exists()){
            return objList;
        }
        if (flag == true && flag1 == true) {
            try (FileInputStream fileinputstream = new FileInputStream(listFile);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream, "UTF-8"))) {
                do {
                    String line = bufferedreader.readLine();
                    if (line == null) {
                        break;
                    }
                    if ( !line.isEmpty()) {
                        String fields[] = line.split(" \\|@\\| ", -1);
                        File entryFile = new File(fields[0]);
                        if (entryFile.exists()) {
                            objList.add(fields[0]);
                        }
                    }
                } while (true);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return objList;
    }

    /**
     * Returns listed paths that have a memo file in memoAudio (isAudio true) or memoVideo (isAudio
     * false) under the app storage path.
     */
    public static ArrayList listMemoFiles(boolean isAudio) {
        // Maps each memo name's prefix to the full memo name; it is built from the memo files and
        // then checked against each line of the list file.
        HashMap hashmap;
        File[] filearray;
        String memoFolder;
        hashmap = new HashMap();
        if (isAudio) {
            memoFolder = AppUtils.getAppStoragePath() + "memoAudio";
        } else {
            memoFolder = AppUtils.getAppStoragePath() + "memoVideo";
        }
        // listFiles returns null when the folder is missing or unreadable; that becomes an empty
        // list, the scan is skipped, the map stays empty and no listed path can match.
        filearray= new File(memoFolder).listFiles();
        List flist = null;
        if (filearray == null) {
            flist = new ArrayList();
        } else {
            flist = new ArrayList<File>(Arrays.asList(filearray));
        }

        // Files with no underscore, or whose part from the last underscore is not one of the six
        // accepted memo suffixes, are removed; i is stepped back so the element shifted into slot
        // i is checked next.
        for (int i = 0; i < flist.size(); i++) {
            String suffix = "";
            int j = ((File)flist.get(i)).getName().lastIndexOf('_');
            if (j != -1) {
                suffix = ((File)flist.get(i)).getName().substring(j);
            }
            if (j == -1 || (!suffix.equals("_memoWithPlayer0.txt") && !suffix.equals("_memoWithPlayer1.txt") && !suffix.equals("_memoWithPlayer2.txt") && !suffix.equals("_memoWordWithPlayer0.txt") && !suffix.equals("_memoWordWithPlayer1.txt") && !suffix.equals("_memoWordWithPlayer2.txt"))) {
                flist.remove(i);
                i--;
                // Once every file has been removed, the method returns at once without opening the
                // list file.
                if (flist.size() == 0) {
                    return new ArrayList();
                }
            } else {
                // The name is split at its last two underscores: for song_3_memoWithPlayer0.txt,
                // memoName is song_3, the key song and the value song_3. A name with only one underscore
                // adds nothing. A later file with the same key overwrites the earlier value.
                String memoName = ((File)flist.get(i)).getName().substring(0, j);
                int k = memoName.lastIndexOf('_');
                if (k != -1) {
                    hashmap.put(memoName.substring(0, k), memoName);
                }
            }
        }

        ArrayList arraylist = new ArrayList();
        String storageState = Environment.getExternalStorageState();
        boolean flag1;
        boolean flag2;
        // As in the other readers, only a writable mount lets the list file be read.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            flag2 = flag1 = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            flag2 = flag1 = false;
        } else {
            flag1 = false;
            flag2 = false;
        }

        File dataDir = new File(AppUtils.getInternalFilesPath() + "data");
        dataDir.mkdirs();
        File listFile = new File(dataDir, "noMediaStoreList.txt");

        if(!listFile.exists()){
            return arraylist;
        }

        if (flag1 == true && flag2 == true) {
            try (FileInputStream fileinputstream = new FileInputStream(listFile);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream, "UTF-8"))) {

                while (true) {
                    String line = bufferedreader.readLine();
                    if (line == null) {
                        break;
                    } else if (!line.isEmpty()) {
                        String fields[] = line.split(" \\|@\\| ", -1);
                        File entryFile = new File(fields[0]);
                        if (entryFile.exists()) {
                            String baseName = PathUtil.getBaseName(fields[0]);
                            // A listed path is kept when its base name is a key and some memo name
                            // equals that base name joined to the line's number by an underscore:
                            // with base name song and number 3, a memo file such as
                            // song_3_memoWithPlayer0.txt must have been seen.
                            if (hashmap.containsKey(baseName) && hashmap.containsValue(baseName + "_" + fields[1])) {
                                arraylist.add(fields[0]);
                            }
                        }
                    }
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return arraylist;
    }
}

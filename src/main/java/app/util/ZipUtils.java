/*
 * Creates and extracts zip archives through content URIs. zipFiles opens the output URI and passes
 * each existing file to addToZip, which recurses into folders and names entries by stripping
 * basePath. extractZipRemapped reads the entries in order, maps each path onto target folders
 * through folderMap, and writes only results that isInsideFolder confirms stay inside the mapped
 * folder.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {

  public static void addToZip(String basePath, File fileOrFolder, ZipOutputStream zip) throws IOException {
    byte[] buffer = new byte[1024];

    if (!fileOrFolder.isDirectory()) {
      // Every occurrence of basePath is removed, so basePath "/data/app/" and file
      // "/data/app/music/a.mp3" give the entry "music/a.mp3".
      ZipEntry entry = new ZipEntry(fileOrFolder.getPath().replace(basePath, ""));
      zip.putNextEntry(entry);

      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileOrFolder));
      try {
        int length;
        while ((length = bis.read(buffer, 0, buffer.length)) != -1) {
          zip.write(buffer, 0, length);
        }
      } finally {
        bis.close();
      }
      zip.closeEntry();

    } else {
      // A folder gets its own entry ending in a slash before its contents are added.
      ZipEntry entry = new ZipEntry(fileOrFolder.getPath().replace(basePath, "") + "/");
      zip.putNextEntry(entry);

      File[] files = fileOrFolder.listFiles();
      // A folder that cannot be listed is kept as an empty entry.
      if (files == null) {
        return;
      }
      for (File file : files) {
        addToZip(basePath, file, zip);
      }
    }
  }

  public static void extractZipRemapped(Context context, Uri zipUri, Map<String, String> folderMap) throws IOException {
    InputStream inputStream = context.getContentResolver().openInputStream(zipUri);
    ZipInputStream zipIn = new ZipInputStream(inputStream);

    try {
      ZipEntry entry;
      byte[] buffer = new byte[1024];

      while ((entry = zipIn.getNextEntry()) != null) {
        // Entries are matched against every map key, and a name matching several keys is written
        // once per key, each copy with the entry's data.
        String name = entry.getName().replace("\\", "/"); // ★Windows対応（区切り文字統一）
        File firstCopy = null;

        for (Map.Entry<String, String> map : folderMap.entrySet()) {
          String fileName;

          if (name.contains("/" + map.getKey() + "/")) {
            fileName = name.replaceAll(".*/" + map.getKey() + "/", map.getValue() + "/");
          } else if (name.startsWith(map.getKey() + "/")) {
            // A name that starts with the key has that prefix swapped for the value, a name equal
            // to the key becomes the value, and a name ending in "/key" is replaced by the value
            // as a whole.
            fileName = name.replaceAll("^" + map.getKey() + "/", map.getValue() + "/");
          } else if (name.equals(map.getKey())) {
            fileName = name.replace(map.getKey(), map.getValue());
          } else if (name.endsWith("/" + map.getKey())) {
            fileName = name.replaceAll(".*/" + map.getKey(), map.getValue());
          } else {
            continue;
          }

          File newFile = new File(fileName);
          // Results that land outside the mapped folder after canonical resolution, for example
          // through ".." segments, are skipped.
          if (!isInsideFolder(new File(map.getValue()), newFile)) {
            continue;
          }

          if (entry.isDirectory()) {
            newFile.mkdirs();
          } else {
            // zipIn gives the entry's data once, so later keys copy the file the first key wrote.
            InputStream in = firstCopy == null ? zipIn : new FileInputStream(firstCopy);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));
            try {
              int length;
              while ((length = in.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
              }
            } finally {
              bos.close();
              if (in != zipIn) {
                in.close();
              }
            }
            if (firstCopy == null) {
              firstCopy = newFile;
            }
          }
        }
      }
    } finally {
      zipIn.close();
    }
  }

  private static boolean isInsideFolder(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    // Appending the separator stops a sibling such as "/a/bc" from counting as inside "/a/b"; the
    // folder itself also counts as inside.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }

  public static void zipFiles(Context context, String basePath,  List<File> fileList, Uri zipUri) throws IOException {
    OutputStream os = context.getContentResolver().openOutputStream(zipUri);
    ZipOutputStream zip = new ZipOutputStream(os);

    try {
      for (File file : fileList) {
        // Files that don't exist at call time are skipped without error.
        if(file.exists()) {
          addToZip(basePath, file, zip);
        }
      }
    } finally {
      // Closing zip writes the archive's central directory and closes the stream opened from
      // zipUri.
      zip.close();
    }
  }
}

/*
 * Orders path strings for sorting, keeping a "First" marker on top and entries ending in '/' ahead
 * of the others.
 */
package app.media;

import java.util.Comparator;

public class PathComparator implements Comparator
{
  // "First" sorts before everything, empty strings last, then entries ending in '/' before the rest.
  public int comparePaths(String path1, String path2)
  {
    if (path1.equals(path2))
      return 0;
    if (path1.equals("First"))
      return -1;
    if (path2.equals("First"))
      return 1;
    if (path1.length() == 0)
      return 1;
    if (path2.length() == 0)
      return -1;
    // Both strings are non-empty here, so the last-character index is valid. Example: "b/" against
    // "a.mp3" gives -1, so the folder sorts first even though "a" < "b".
    if ((path1.charAt(-1 + path1.length()) == '/') && (path2.charAt(-1 + path2.length()) != '/'))
      return -1;
    if ((path1.charAt(-1 + path1.length()) != '/') && (path2.charAt(-1 + path2.length()) == '/'))
      return 1;
    return path1.compareTo(path2);
  }

  @Override
  public int compare(Object paramObject1, Object paramObject2)
  {
    // Non-String arguments throw ClassCastException.
    return comparePaths((String)paramObject1, (String)paramObject2);
  }
}

package app.media;

import java.util.Comparator;

public class PathComparator implements Comparator
{
  // "First" sorts before everything, empty strings last, then entries ending in '/' before the rest.
  public int comparePaths(String paramString1, String paramString2)
  {
    if (paramString1.equals(paramString2))
      return 0;
    if (paramString1.equals("First"))
      return -1;
    if (paramString2.equals("First"))
      return 1;
    if (paramString1.length() == 0)
      return 1;
    if (paramString2.length() == 0)
      return -1;
    // Both strings are non-empty here, so reading the last character is valid. Entries ending in
    // '/' come first.
    if ((paramString1.charAt(-1 + paramString1.length()) == '/') && (paramString2.charAt(-1 + paramString2.length()) != '/'))
      return -1;
    if ((paramString1.charAt(-1 + paramString1.length()) != '/') && (paramString2.charAt(-1 + paramString2.length()) == '/'))
      return 1;
    // When both or neither end in '/', plain case-sensitive lexical order applies.
    return paramString1.compareTo(paramString2);
  }

  @Override
  public int compare(Object paramObject1, Object paramObject2)
  {
    return comparePaths((String)paramObject1, (String)paramObject2);
  }
}

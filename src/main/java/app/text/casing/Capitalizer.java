package app.text.casing;

import app.text.StringUtils;

@Deprecated
public class Capitalizer {
  public static String capitalize(String str) {
    return capitalize(str, null);
  }

  public static String capitalize(final String str, char... delimiters) {
    // -1 stands for null delimiters, meaning whitespace; an empty array (0) returns str unchanged.
    int delimLen = delimiters == null ? -1 : delimiters.length;
    if (!StringUtils.isEmpty(str) && delimLen != 0) {
      char[] buffer = str.toCharArray();
      boolean capitalizeNext = true;
      for (int i = 0; i < buffer.length; ++i) {
        char ch = buffer[i];
        if (isDelimiter(ch, delimiters)) {
          capitalizeNext = true;
        } else if (capitalizeNext) {
          // Only each word's first character changes, so "aBC dEF" gives "ABC DEF".
          buffer[i] = Character.toTitleCase(ch);
          capitalizeNext = false;
        }
      }

      return new String(buffer);
    } else {
      return str;
    }
  }

  private static boolean isDelimiter(char ch, char[] delimiters) {
    if (delimiters == null) {
      return Character.isWhitespace(ch);
    } else {
      char[] candidates = delimiters;
      int count = delimiters.length;

      for (int i = 0; i < count; ++i) {
        char delimiter = candidates[i];
        if (ch == delimiter) {
          return true;
        }
      }

      return false;
    }
  }
}

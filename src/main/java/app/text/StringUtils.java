package app.text;

public class StringUtils {

  /**
   * Checks if a CharSequence is empty ("") or null.
   * <p/>
   * <pre>
   * isEmpty(null)      = true
   * isEmpty("")        = true
   * isEmpty(" ")       = false
   * isEmpty("bob")     = false
   * isEmpty("  bob  ") = false
   * </pre>
   *
   * @param cs  the CharSequence to check, may be null
   * @return {@code true} if the CharSequence is empty or null
   */
  public static boolean isEmpty(final CharSequence cs) {
    // Short-circuits, so length() is never called on null.
    return cs == null || cs.length() == 0;
  }

}

/*
 * Small platform helpers: OS checks on the lower-cased os.name, Windows program-folder lookups
 * from environment variables, and a difference of two count maps.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import java.util.HashMap;
import java.util.Map;

public class Util {
  public static boolean isWindows() {
    return System.getProperty("os.name").toLowerCase().contains("win");
  }

  public static boolean isMac() {
    return System.getProperty("os.name").toLowerCase().contains("mac");
  }
  
  public static boolean isUnix() {
    String os = System.getProperty("os.name").toLowerCase();
    // Matching "nix" or "nux" makes Linux names count as Unix.
    return os.contains("nix") || os.contains("nux");
  }
  
  public static String programFiles() {
    // Returns null when the variable is not set, as on systems that do not define it.
    return System.getenv("ProgramFiles");
  }
  
  public static String programFilesX86() {
    return System.getenv("ProgramFiles(x86)");
  }
  
  /**
   * The subtraction functions take two maps of "from" and "amount", then determine
   * the difference between them. E.g.:
   *   from = a -> 42, b -> 24
   *   amount = a -> 2, c -> 37
   *
   *  the result is:
   *  a -> 40, b -> 24, c -> -37
   */
  public static <K> Map<K, Integer> subtract(Map<K, Integer> from, Map<K, Integer> ammount) {
    Map<K, Integer> ret = new HashMap<K, Integer>();
    for (Map.Entry<K, Integer> e : from.entrySet()) {
      Integer c1 = null == e.getValue() ? 0 : e.getValue();
      Integer c2 = null == ammount.get(e.getKey()) ? 0 : ammount.get(e.getKey());
      int c = c1 - c2;
      // Zero differences are left out: from a->5 and amount a->5 give no entry for a. A null count
      // is treated as 0.
      if (0 != c) {
        ret.put(e.getKey(), c);
      }
    }
    for (Map.Entry<K, Integer> e : ammount.entrySet()) {
      // Keys found only in amount are stored negated.
      if (!from.containsKey(e.getKey())) {
        Integer c = null == e.getValue() ? 0 : e.getValue();
        if (0 != c) {
          ret.put(e.getKey(), -c);
        }
      }
    }

    return ret;
  }
}

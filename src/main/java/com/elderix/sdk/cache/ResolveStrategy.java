/*
 * Base for both resolve strategies, holding the debug flag and the shared label check.
 */
package com.elderix.sdk.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ResolveStrategy {

  protected boolean debugEnabled = false;

  public ResolveStrategy(boolean debugEnabled) {
    this.debugEnabled = debugEnabled;
  }

  /**
   * Returns true, leaving labels untouched, when any key is already present; otherwise adds every
   * key. Null labels, or null or empty keys, return false and add nothing.
   */
  protected boolean addLabelsUnlessDuplicate(HashSet<String> labels, Set<String> keys) {

    boolean isDuplicated = false;

    do {

      if (labels == null) {
        break;
      }

      if (keys == null || keys.size() <= 0) {
        break;
      }

      if (!Collections.disjoint(labels, keys)) {
        isDuplicated = true;
        break;
      }

      labels.addAll(keys);

    } while (false);

    return isDuplicated;
  }

}

/*
 * Orders candidates for a PriorityQueue, head first: larger size, then higher score, with scores
 * within 0.0001 counted as equal, then ad candidates before unit candidates. Units then prefer the
 * smaller timeout and the smaller priority value; ads prefer the higher ratio, then the shorter
 * length, then the larger count.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.config2.AdSettings2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdCandidate;

import java.util.Comparator;

class ResolveSlotComparator implements Comparator {

  @Override
  public int compare(Object o1, Object o2) {
    return compareByPriority((AdCandidate)o1, (AdCandidate)o2);
  }

  public int compareByPriority(final AdCandidate candidate1, final AdCandidate candidate2) {

    int res = 0;

    do {

      if (candidate2.getSize() != candidate1.getSize()) {
        res = candidate2.getSize() - candidate1.getSize();
        break;
      }

      if (Math.abs(candidate1.getScore() - candidate2.getScore()) > 0.0001) {
        // e.g. scores 0.5 and 0.7 give 1, so the 0.7 candidate comes first.
        res = candidate2.getScore() > candidate1.getScore() ? 1 : -1;
        break;
      }

      Ad2 ad1 = candidate1.getAdItem();
      Ad2 ad2 = candidate2.getAdItem();

      if (ad1 == null && ad2 != null) {
        res = 1;
        break;
      }

      if (ad1 != null && ad2 == null) {
        res = -1;
        break;
      }

      if (ad1 == null) {

        AdSettings2 unit1 = candidate1.getAdUnit();
        AdSettings2 unit2 = candidate2.getAdUnit();

        if (unit1.getTimeout() != unit2.getTimeout()) {
          res = unit1.getTimeout() <= unit2.getTimeout() ? -1 : 1;
          break;
        }

        res = unit1.getPriority() - unit2.getPriority();
        break;
      }

      if (candidate2.getRatio() != candidate1.getRatio()) {
        res = candidate2.getRatio() - candidate1.getRatio() > 0 ? 1 : -1;
        break;
      }

      if (candidate2.getLength() != candidate1.getLength()) {
        res = candidate2.getLength() - candidate1.getLength() > 0 ? -1 : 1;
        break;
      }

      res = candidate2.getCount() - candidate1.getCount();

    } while (false);

    return res;
  }

}

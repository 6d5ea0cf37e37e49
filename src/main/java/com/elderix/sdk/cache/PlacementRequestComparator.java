/*
 * Orders queue entries by activation time, earliest first, and on equal times by higher priority
 * first.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.model.QueueEntry;

import java.util.Comparator;

public class PlacementRequestComparator implements Comparator {
  @Override
  public int compare(Object o1, Object o2) {
    return compareCandidates((QueueEntry)o1, (QueueEntry)o2);
  }

  public int compareCandidates(QueueEntry entry1, QueueEntry entry2) {

    int res = 0;

    long activatedAt1 = entry1.getActivatedAt();
    long activatedAt2 = entry2.getActivatedAt();

    if (activatedAt1 > activatedAt2) {
      res = 1;
    }
    else if (activatedAt1 < activatedAt2) {
      res = -1;
    }
    else {
      // e.g. priorities 3 and 1 give 1 - 3 = -2, so entry1 comes first.
      res = entry2.getPriority() - entry1.getPriority();
    }

    return res;
  }
}

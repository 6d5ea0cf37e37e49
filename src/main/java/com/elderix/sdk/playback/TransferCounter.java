/*
 * Counts the ads passed to record and keeps a running sum of their file sizes, both starting at
 * zero.
 */
package com.elderix.sdk.playback;

import com.elderix.sdk.model.Ad2;

public class TransferCounter {
  private String name = null;
  private int count = 0;
  private long totalBytes = 0;

  TransferCounter(String name) {
    this.name = name;
  }

  public int getCount() {
    return this.count;
  }

  public long getTotalBytes() {
    return this.totalBytes;
  }

  public void record(Ad2 ad) {
    this.count += 1;
    this.totalBytes += ad.getFileSize();
  }
}

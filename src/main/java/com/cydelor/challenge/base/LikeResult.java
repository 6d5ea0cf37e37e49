/*
 * Plain serializable holder with public fields. isMatched stays false unless set, and nothing here
 * checks ttl or the counts.
 */
package com.cydelor.challenge.base;

import java.io.Serializable;

/**
 * Answer to a like, super like or cancel: the uses left today (free and bought), the seconds until
 * they are given again, and whether the like made a match.
 */
public class LikeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public long ttl;
    public int remain;
    public int buyRemain;
    public boolean isMatched = false;
}

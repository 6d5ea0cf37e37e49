/*
 * Serializable record of the values a challenge starts with: a ttl, a head image flag, and paired
 * counts of free and bought actions.
 */
package com.cydelor.challenge.server.model;

import java.io.Serializable;

public class ChallengeInitResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public long ttl;
    public boolean headIllegal = false;
    public int likeNum;
    public int superLikeNum;
    public int cancelNum;
    public int buyLikeNum;
    public int buySuperLikeNum;
    public int buyCancelNum;
}

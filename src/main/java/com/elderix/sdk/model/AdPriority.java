/*
 * A mutable holder that pairs an integer priority with a QueueEntry target, an AdEventListener
 * limiter and a TreeMap of AdCandidate priority queues keyed by integer. It has no logic of its
 * own. The getters return the stored references, so any caller that changes the map or a queue
 * changes it for every other holder of this object.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.listener.AdEventListener;

import java.util.PriorityQueue;
import java.util.TreeMap;

public class AdPriority {
	
	private int priority;
	private QueueEntry target;
	private TreeMap<Integer, PriorityQueue<AdCandidate>> queues;
	private AdEventListener limiter;
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public QueueEntry getTarget() {
		return target;
	}
	public void setTarget(QueueEntry target) {
		this.target = target;
	}
	public TreeMap<Integer, PriorityQueue<AdCandidate>> getQueues() {
		return queues;
	}
	public void setQueues(TreeMap<Integer, PriorityQueue<AdCandidate>> queues) {
		this.queues = queues;
	}
	public AdEventListener getLimiter() {
		return limiter;
	}
	public void setLimiter(AdEventListener limiter) {
		this.limiter = limiter;
	}
}

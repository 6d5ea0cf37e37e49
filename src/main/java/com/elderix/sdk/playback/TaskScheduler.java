/*
 * Runs Expirable tasks on a Handler by their timestamps. schedule posts each task to the handler's
 * thread, where it joins an incoming list. A single drain runnable merges incoming into a
 * scheduled list ordered by timestamp, calls reset on the due tasks at the head, and reposts
 * itself for the new head. All list access holds one lock.
 */
package com.elderix.sdk.playback;

import android.os.Handler;
import android.os.SystemClock;

import com.elderix.sdk.listener.Expirable;

import java.util.LinkedList;
import java.util.ListIterator;

public class TaskScheduler {
	private final Object lock = new Object();
	
	private Handler handler	= null;
	private LinkedList<Expirable> incoming = null;
	private LinkedList<Expirable> scheduled = null;
	
	public TaskScheduler(Handler handler) {
		this.incoming = new LinkedList<Expirable>();
		this.scheduled = new LinkedList<Expirable>();
		this.handler = handler;
	}
	
	public void schedule(final Expirable item) {
		if (item == null) {
			return;
		}
		
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// adds task
					incoming.add(item);
					
					// schedule task
					scheduleDrain(0);
				}
			}
		});
	}
	
	public void flush() {
		synchronized (lock) {
			// Calls reset on every pending task regardless of its due time, then empties both
			// lists.
			runAll(this.incoming);
			runAll(this.scheduled);
		}
	}
	
	public void cancel(String key) {
		synchronized (lock) {
			int index = -1;
			// Only the scheduled list is searched, so a task still waiting in incoming is not
			// cancelled.
			for (Expirable i : this.scheduled) {
				index++;
				if (i.getKey().equals(key)) {
					this.scheduled.remove(index);
					scheduleDrain(0);
					return;
				}
			}
		}
	}
	
	private void runAll(LinkedList<Expirable> list) {
		if (list == null) {
			return;
		}
		
		for (Expirable item : list) {
			item.reset();
		}
		list.clear();
	}
	
	private Runnable drainRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				runDue(scheduled, SystemClock.elapsedRealtime());
				
				if (scheduled.size() == 0) {
					return;
				}
				
				// For example, a head timestamp of 5000 and elapsedRealtime of 3200 give a repost
				// delay of 1800 ms; an overdue head is clamped to 0.
				long delta = scheduled.get(0).getTimestamp() - SystemClock.elapsedRealtime();
				if (delta < 0) {
					delta = 0;
				}
				scheduleDrain(delta);
			}
        }
	};
	
	private void scheduleDrain(long millis) {
		if (this.handler == null) {
			return;
		}
		
		// Removing the pending drain before posting keeps at most one drain queued, at the latest
		// requested delay.
		this.handler.removeCallbacks(drainRunnable);
		this.handler.postDelayed(drainRunnable, millis);
	}
	
	private LinkedList<Expirable> takeIncoming() {
		synchronized (this.lock) {
			LinkedList<Expirable> result = this.incoming;
			this.incoming = new LinkedList<Expirable>();
			return result;
		}
	}
	
	private void mergeIncoming(LinkedList<Expirable> inbox) {
		LinkedList<Expirable> incomingCopy = takeIncoming();
		ListIterator<Expirable> inboxIterator = null;
		
		// remove existing same key tasks, then insert ordered by timestamp
		inboxIterator = incomingCopy.listIterator(0);
		while (inboxIterator.hasNext()) {
			Expirable incomingItem = inboxIterator.next();
			ListIterator<Expirable> existingIterator = inbox.listIterator(0);
			
			while (existingIterator.hasNext()) {
				// An incoming task replaces the first existing task with the same key.
				if (existingIterator.next().getKey().equals(incomingItem.getKey())) {
					existingIterator.remove();
					break;
				}
			}
			
			boolean keyInserted = false;
			ListIterator<Expirable> itemIterator = inbox.listIterator(0);
			while (itemIterator.hasNext()) {
				if (itemIterator.next().getTimestamp() > incomingItem.getTimestamp()) {
					keyInserted = true;
					break;
				}
			}
			
			if (keyInserted) {
				// Once next has returned the first later task, previousIndex is that task's index,
				// so the new task goes before it and after any with an equal timestamp; timestamps
				// 100, 300 with 200 incoming give 100, 200, 300.
				int index = itemIterator.previousIndex();
					
				if (index == -1) {
					inbox.addFirst(incomingItem);
				}
				else {
					inbox.add(index, incomingItem);
				}
			}
			else {
				inbox.addLast(incomingItem);
			}
		}
	}
	
	private void runDue(LinkedList<Expirable> inbox, long now) {
		// get incoming tasks and merge to active list
		mergeIncoming(inbox);
		
		// search and run due tasks
		LinkedList<Expirable> runningTasks = new LinkedList<Expirable>();
		// Stops at the first task that is not expired, relying on the list being sorted by
		// timestamp.
		while (inbox.size() > 0 && inbox.getFirst().isExpired(now)) {
			runningTasks.add(inbox.removeFirst());
		}
		
		for (Expirable t : runningTasks) {
			try {
				t.reset();
			}
			catch (Exception e) {
				// ignore
			}
		}
	}
}

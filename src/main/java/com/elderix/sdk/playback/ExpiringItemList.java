/*
 * Keeps request contexts unique by name and sorted by the start time that add stamps on them.
 * Adding a request that is not done first clears out every done item.
 */
package com.elderix.sdk.playback;

import com.elderix.sdk.model.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ExpiringItemList {
	private List<RequestContext> items = null;

	ExpiringItemList() {
		items = new ArrayList<RequestContext>();
	}
	
	List<RequestContext> getItems() {
		return items;
	}
	
	long getLatestExpiry() {
		// Starts at 0, so an empty list reports 0.
		long expire = 0;
		
		for (RequestContext r : items) {
			expire = expire < r.getEndTime() ? r.getEndTime() : expire;
		}
		
		return expire;
	}
	
	void add(RequestContext request) {
		for (RequestContext e : items) {
			if (e.getName().equals(request.getName())) {
				return;
			}
		}
		
		// Done requests are stamped one day (86400000 ms) ahead, so a done request added at time t
		// sorts after a pending one added at t plus a minute.
		request.setStartTime(System.currentTimeMillis() + (request.isDone() ? 86400000 : 0));
		
		// an item that is not done drops all items that are done
		if (!request.isDone()) {
			Iterator<RequestContext> iterator = items.iterator();
	   
			while (iterator.hasNext()) {
				RequestContext r = iterator.next();
				
				if (r.isDone()) {
					iterator.remove();
				}
			}
		}
		
		items.add(request);
		
		Collections.sort(items, new Comparator() {
		    public int compare(Object o1, Object o2) {
		        return compareByCreated(( RequestContext ) o1, ( RequestContext ) o2);
		    }
		    public int compareByCreated(RequestContext r1, RequestContext r2) {
		        return r1.getStartTime() < r2.getStartTime() ? -1 : (r1.getStartTime() == r2.getStartTime() ? 0 : 1);
		    }
		});
	}
	
	public int size() {
		return items.size();
	}
	
	boolean removeById(String id) {
		for (RequestContext item : items) {
			if (item.getName().equals(id)) {
				// The method returns right after removing, so the loop never continues over the
				// changed list.
				items.remove(item);
				return true;
			}
		}

		return false;
	}

	boolean remove(RequestContext context) {
		for (RequestContext item : items) {
			if (item.getName().equals(context.getName())) {
				items.remove(item);
				return true;
			}
		}

		return false;
	}
	
	boolean isHeadPinned() {
		// True when the earliest item is done, which with the forward stamping means no pending
		// request sorts ahead of it.
		return items.size() > 0 && items.get(0).isDone();
	}
}

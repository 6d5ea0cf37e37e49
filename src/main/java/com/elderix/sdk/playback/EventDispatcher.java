/*
 * Routes event bundles to registered listeners by event type. Each listener is wrapped when added,
 * with its requested types captured once as a set of enum ordinals. dispatch reads the integer
 * "type" from the bundle and calls only the listeners whose set contains it.
 */
package com.elderix.sdk.playback;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher
{
	public static enum EventType {
		UNKNOWN,
		SDK_INIT,
		SDK_FINI,
		SESSION_START,
		SESSION_END,
		APP_LAUNCH,
		APP_NEW_INIT,
		DATA_SERVING_CFG_CHANGED,
		DATA_PH_CFG_CHANGED,
		DATA_ADLIST_CHANGED,
		DATA_AD_SOURCE_CONFIG_CHANGED,
		DATA_ASSET_READY,
		DATA_GEO_CHANGED,
		DATA_TAG_SETTING_CHANGED,
		DATA_UNIT_RESOLVE_COMPLETE,
		DATA_AUDIENCE_TARGETING_CHANGED,
		CONFIG_UPDATE_FINISH,
		ACTIVE_PLACEMENT,
		PRELOAD_PROCESS,
		PRELOAD,
		TASK_BACKGROUND_FETCH,
		TASK_UNLOCK_REQUEST_POOL,
		TASK_ADPREVIEW,
		TASK_DOWNLOAD_PREVIEW_OK,
		TASK_SNAPSHOT,
		TASK_DEEPLINK_LOCATION,
		BLOCK_AD,
		DOWNLOAD_STRATEGY_CHANGED,
		AD_EVENT,
		AD_REQUEST,
		AD_NETWORK_REQUEST,
		AD_FETCH,
		AD_REMOVE,
		AD_FLYING_REQUEST,
		AD_SHOW,
		AD_HIDE,
		VIDEO_VIEW,
		NETWORK_CHANGED,
		CONNECTIVITY_ACTION,
		EVENT_TRACKING,
		LIMIT_AD_TRACKING_CHANGED,
		AD_VIEW_ATTACHED_TO_WINDOW_STATE,
		SDK_SHUT_DOWN,
		SDK_ERROR,
		SDK_DOWNLOAD_TRAFFIC,
		AD_MODE_CHANGED,
		APP_REQUEST,
		ACTIVITY_RESUME,
		ACTIVITY_PAUSE
	}
	
	public interface EventListener {
		void onEvent(Bundle bundle);
		List<EventType> getEventTypes();
	}
	
	/**
	 * The types are read once here, so later changes to what getEventTypes returns have no effect;
	 * a null list leaves the set empty and the listener never gets events.
	 */
	class ListenerEntry {
		public EventListener listener;
		public SparseBooleanArray eventTypes;
		public ListenerEntry(EventListener listener) {
			this.listener = listener;
			this.eventTypes = new SparseBooleanArray();
			List<EventType> eventTypes = this.listener.getEventTypes();
			if (eventTypes != null) {
				for (EventType type : eventTypes) {
					this.eventTypes.put(type.ordinal(), true);
				}
			}
		}
	}
	
	private List<ListenerEntry> listeners = null;
	
	public EventDispatcher() {
		this.listeners = new ArrayList<ListenerEntry>();
	}
	
	public void addListener(EventListener listener) {
		if (listener == null) {
			return;
		}
		
		try {
			for (ListenerEntry e : this.listeners) {
				// Duplicates are matched by identity, so adding the same instance twice registers
				// it once.
				if (e.listener == listener) {
					return;
				}
			}
			this.listeners.add(new ListenerEntry(listener));
		} catch (Exception e) {
			// ignore
		}
	}
	
	public void dispatch(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		
		try {
			// Bundle.getInt gives 0 when the key is missing, which is UNKNOWN's ordinal, so such
			// bundles reach only listeners that asked for UNKNOWN.
			int eventType = bundle.getInt("type");
			
			for (ListenerEntry e : this.listeners) {
				if (!e.eventTypes.get(eventType)) {
					continue;
				}
				
				if (e.listener != null) {
					try {
						// Errors and exceptions from one listener are swallowed so the remaining
						// listeners still receive the event.
						e.listener.onEvent(bundle);
					} catch (Error e1) {
						// ignore
					} catch (Exception e2) {
						// ignore
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}
}

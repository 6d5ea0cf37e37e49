/*
 * Loads tracking URLs and post data for third-party tracking and fires them all on execute. It
 * also reads url_offset entries from option and stores them in items, sorted by offset; the VAST
 * progress tracker walks items in order to report URLs as playback passes each offset.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TrackingUtils;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyTrackingHanlder extends TriggerResponse
{
	public static final Parcelable.Creator<ThirdPartyTrackingHanlder> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public ThirdPartyTrackingHanlder fromParcel(Parcel source) {
			return new ThirdPartyTrackingHanlder(source);
		}

		public ThirdPartyTrackingHanlder[] createArray(int size) {
			return new ThirdPartyTrackingHanlder[size];
		}
 	};
 	
 	@Override
	public int describeContents() {
	 	return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeJson(out);
	}

	public ThirdPartyTrackingHanlder() {
		super();
	}
	
	public ThirdPartyTrackingHanlder(Parcel in) {
		this.readJson(in);
	}
	
	@Override
	public boolean load(JSONObject action) throws JSONException {
		boolean loaded = false;
		do {
			if (!super.load(action)) {
				loaded = false;
				break;
			}

			if (action.has("value")) {
				// The value key is read as a string array of tracking URLs into args.
				args = StringUtils2.getStringArray(action, "value");
			}

			if (action.has("posts")) {
				values = action.getJSONArray("posts");
			}

			// option is read without a null check, so it has to be non-null by this point.
			if (option.has("url_offset")) {
				this.items = this.sortByOffset(option.getJSONArray("url_offset"));
			}
			
			loaded = true;
		} while (false);
		return loaded;
	}

	@Override
	public void execute(TriggerContext context) {
		TrackingUtils.trackAll(context, this.args, this.values);
	}
	
	/**
	 * Copies the entries into a list, sorts them ascending by their offset field and rebuilds a
	 * new array; offsets 30, 10 and 20 come out as 10, 20 and 30.
	 */
	private JSONArray sortByOffset(JSONArray offsetArray) {
		JSONArray sorted = new JSONArray();
		try {
			List<JSONObject> objects = new ArrayList<JSONObject>();
			for (int i = 0; i < offsetArray.length(); i++) {
				objects.add(offsetArray.getJSONObject(i));
			}
			Collections.sort(objects, new Comparator<JSONObject>() {

				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					// optLong gives 0 for a missing or unparsable offset, so such entries sort
					// first; Collections.sort is stable, so equal offsets keep their input order.
					long lValue = lhs.optLong("offset");
					long rValue = rhs.optLong("offset");
					if (lValue < rValue) {
						return -1;
					} else if (lValue == rValue) {
						return 0;
					} else {
						return 1;
					}
				}
				
			});
			
			for (int i = 0; i < offsetArray.length(); i++) {
				sorted.put(objects.get(i));
			}
		} catch (Exception e) {
			// On failure the error is logged, and the partly filled or empty array is returned
			// instead of an exception.
			Logger.logException(e);
		}
		return sorted;
	}
}

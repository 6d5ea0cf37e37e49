/*
 * Parses a trigger action whose value object may hold a data URL, tracking URLs and an open flag,
 * plus a posts array. On execute it opens the data URL when allowed and then fires tracking.
 * Parceling writes and reads only the inherited JSON form.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TrackingUtils;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHandler extends TriggerResponse {
	public static final Parcelable.Creator<CustomHandler> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public CustomHandler fromParcel(Parcel source) {
			return new CustomHandler(source);
		}

		public CustomHandler[] createArray(int size) {
			return new CustomHandler[size];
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

	public CustomHandler() {
		super();
	}
	
	public CustomHandler(Parcel in) {
		this.readJson(in);
	}

	@Override
	public boolean load(JSONObject action) throws JSONException {
		boolean loaded = false;
		// Runs once; break leaves early, so a failed base load returns false before any field here
		// is set.
		do {
			if (!super.load(action)) {
				break;
			}

			if (action.has("value")) {
				// getJSONObject throws JSONException when value is not an object, which aborts the
				// whole load.
				valueObject = action.getJSONObject("value");
				if (valueObject.has("data")) {
					data = valueObject.getString("data");
				}
				if (valueObject.has("tracking")) {
					trackingUrls = StringUtils2.getStringArray(valueObject, "tracking");
				}
				if (valueObject.has("should_open")) {
					shouldOpen = valueObject.getBoolean("should_open");
				}
			}

			if (action.has("posts")) {
				values = action.getJSONArray("posts");
			}

			loaded = true;
		} while (false);
		
		return loaded;
	}

	@Override
	public void execute(TriggerContext context) {
		if (context != null) {
			if (shouldOpen) {
				// Opening happens before tracking and is skipped only when should_open was false
				// in the loaded JSON.
				super.openUrl(this.isInApp(), context.getContext(), context.getMacroSource(), data, context.getParams());
			}
			TrackingUtils.trackAll(context, this.trackingUrls, this.values);
		}
	}

	@Override
	public String getLabel() {
		// Returns an empty string when no data was loaded, so callers never see null.
		return (this.data != null) ? this.data : "";
	}
	
	private JSONObject valueObject = null;
	private String data = null;
	private String[] trackingUrls = null;
	private boolean shouldOpen = true;
}

/*
 * Loads an install target from the action's value. On execute it opens that target as given when
 * it contains an http or https scheme, or else wrapped in a store details link, and then releases
 * the context.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.elderix.sdk.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallHandler extends TriggerResponse
{
	public static final Parcelable.Creator<InstallHandler> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public InstallHandler fromParcel(Parcel source) {
			return new InstallHandler(source);
		}

		public InstallHandler[] createArray(int size) {
			return new InstallHandler[size];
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
	
	public InstallHandler() {
		super();
	}
	
	public InstallHandler(Parcel in) {
		this.readJson(in);
	}
	
	@Override
	public boolean load(JSONObject action) throws JSONException {
		boolean loaded = false;
		do {
			if (!super.load(action)) {
				break;
			}

			if (action.has("value")) {
				label = action.getString("value");
				if (!StringUtils2.isEmpty(label)) {
					// The scheme may appear anywhere in the string, not only at its start; an
					// empty value leaves isDirectLink false.
					isDirectLink = label.indexOf("http://") != -1 || label.indexOf("https://") != -1;
				}
			}
			loaded = true;
		} while (false);
		return loaded;
	}

	@Override
	public void execute(TriggerContext context) {
		if (isDirectLink) {
			openUrl(isInApp(), context.getContext(), context.getMacroSource(), label, context.getParams());
		} else {
			openUrl(isInApp(), context.getContext(), context.getMacroSource(), String.format("market://details?id=%s", label), context.getParams());
		}
		// Release follows the open in both branches.
		context.release();
	}

	private boolean isDirectLink = false;
}

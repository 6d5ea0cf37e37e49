/*
 * Loads a redirect URL from the action's value into the label. On execute it opens that URL with
 * the context's macro source and parameters, then releases the context. Parceling goes through the
 * inherited JSON form.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectHandler extends TriggerResponse {
	public static final Parcelable.Creator<RedirectHandler> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public RedirectHandler fromParcel(Parcel source) {
			return new RedirectHandler(source);
		}

		public RedirectHandler[] createArray(int size) {
			return new RedirectHandler[size];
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

	public RedirectHandler() {
		super();
	}
	
	public RedirectHandler(Parcel in) {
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
				// optString yields the value in string form; without a value key the label keeps
				// whatever the base load left.
				label = action.optString("value");
			}

			loaded = true;
		} while (false);
		return loaded;
	}

	@Override
	public void execute(TriggerContext context) {
		super.openUrl(this.isInApp(), context.getContext(), context.getMacroSource(), label, context.getParams());
		// Release comes after opening, so the context is still usable during openUrl.
		context.release();
	}
}

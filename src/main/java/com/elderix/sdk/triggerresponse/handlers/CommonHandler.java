/*
 * A trigger response that carries action, label and repeatable values and does nothing on execute
 * but release its context. It is parceled by writing the inherited JSON form and rebuilt from a
 * parcel by reading that form back through the parcel constructor.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;

public class CommonHandler extends TriggerResponse
{
	public static final Parcelable.Creator<CommonHandler> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public CommonHandler fromParcel(Parcel source) {
			return new CommonHandler(source);
		}

		public CommonHandler[] createArray(int size) {
			return new CommonHandler[size];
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
	
	public CommonHandler() {
		super();
	}
	
	/**
	 * The url argument is stored as the label and complete as the repeatable flag.
	 */
	public CommonHandler(String action, String url, boolean complete) {
		super();
		
		this.action = action;
		this.label = url;
		this.repeatable = complete;
	}
	
	public CommonHandler(Parcel in) {
		this.readJson(in);
	}
	
	@Override
	public void execute(TriggerContext context) {
		context.release();
	}
}

/*
 * Builds an ErrorReportInfo from a context stored once by the static init. Without init, or when
 * gathering the details throws (the trace is printed), getErrorReportInfo returns null.
 */
package com.cydelor.ad.errorreport;

import android.content.Context;

public class ErrorReport {
	private static Context mContext;

	private ErrorReportInfo mErrorReportInfo;

	public static void init(Context context) {
		mContext = context;
	}

	public ErrorReport(int httpCode, String message){		
		if (mContext != null) {
			try {
				mErrorReportInfo = new ErrorReportInfo(mContext, httpCode, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ErrorReportInfo getErrorReportInfo(){
		return mErrorReportInfo;
	}
	
}

/*
 * Billing models with a case-insensitive parser. Null or unmatched input is logged and becomes
 * UNKNOWN.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.util.Logger;

public enum BillingType {
	UNKNOWN,
	CPD,
	CPH,
	SPONSOR,
	CLASS1_CPM,
	CPC,
	CUSTOM,
	CLASS2_CPM,
	HOUSE_AD;
	
	public static BillingType parse(String adType) {
		BillingType type = null;
		try {
			type = BillingType.valueOf(adType.toUpperCase());			
		} catch (Exception e) {
			// Unlike the type parsers in this package, a failed lookup is logged.
			Logger.logException(e);
			type = BillingType.UNKNOWN;
		}
		
		return type;
	}
}

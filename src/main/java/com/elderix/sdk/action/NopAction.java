/*
 * Completes immediately by calling the listener with all three arguments null, whether or not
 * construction succeeded.
 */
package com.elderix.sdk.action;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;

/**
 * 不执行任何操作的action, 只直接通知listener.
 */
public class NopAction extends BaseAction {

	public NopAction(ActionParams params) {
		super(params);
	}

	@Override
	public void execute() {
		if (SdkConfig.developBuild) {
			Logger.debug("Action NOP (Init: " + this.init +")");
		}
		// Without a listener the action ends silently.
		if (listener != null) {
			listener.deliver(null, null, null);
		}
	}

}

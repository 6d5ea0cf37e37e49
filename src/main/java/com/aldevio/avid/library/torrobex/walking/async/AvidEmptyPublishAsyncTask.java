/*
 * Builds a native-view-state command from a captured view-tree state and timestamp, then sends it
 * as an empty state to each registered ad session whose id is in sessionIds. Unlike
 * AvidPublishAsyncTask, it does not compare against a previous state, so an unchanged state is
 * still sent.
 */
package com.aldevio.avid.library.torrobex.walking.async;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;
import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;
import com.aldevio.avid.library.torrobex.utils.AvidCommand;
import com.aldevio.avid.library.torrobex.utils.AvidJSONUtil;

import java.util.HashSet;

import org.json.JSONObject;

public class AvidEmptyPublishAsyncTask extends AbstractAvidPublishAsyncTask {

	public AvidEmptyPublishAsyncTask(StateProvider stateProvider,
			AvidAdSessionRegistry adSessionRegistry,
			HashSet<String> sessionIds, JSONObject state, double timestamp) {
		super(stateProvider, adSessionRegistry, sessionIds, state, timestamp);
	}

	@Override
	protected String doInBackground(Object... params) {
		// No previous-state check here: the tree JSON is serialized and wrapped as a command on
		// every run.
		return AvidCommand.setNativeViewState(AvidJSONUtil.getTreeJSONObject(state, timestamp).toString());
	}
	
	@Override
	protected void onPostExecute(String presult) {
		// Sessions whose ids are not in sessionIds are skipped, and the result is passed on
		// without an emptiness check.
		for (InternalAvidAdSession internalAvidAdSession : adSessionRegistry.getInternalAvidAdSessions()) {
			if (sessionIds.contains(internalAvidAdSession.getAvidAdSessionId())) {
				internalAvidAdSession.publishEmptyNativeViewStateCommand(presult, timestamp);
			}
		}
		// Runs after the loop, so the base handling comes after every matching session has been
		// given the command.
		super.onPostExecute(presult);
	}

}

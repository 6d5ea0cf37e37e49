/*
 * Publishes a view-tree state to selected ad sessions only when it differs from the state last
 * published. doInBackground compares the state with the one held by the state provider, records
 * the new one, and builds the command. onPostExecute then injects it into each registered session
 * whose id is in sessionIds. A null result marks an unchanged state and stops delivery.
 */
package com.aldevio.avid.library.torrobex.walking.async;

import android.text.TextUtils;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;
import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;
import com.aldevio.avid.library.torrobex.utils.AvidCommand;
import com.aldevio.avid.library.torrobex.utils.AvidJSONUtil;

import java.util.HashSet;

import org.json.JSONObject;

public class AvidPublishAsyncTask extends AbstractAvidPublishAsyncTask {

	public AvidPublishAsyncTask(StateProvider stateProvider,
			AvidAdSessionRegistry adSessionRegistry,
			HashSet<String> sessionIds, JSONObject state, double timestamp) {
		super(stateProvider, adSessionRegistry, sessionIds, state, timestamp);
	}

	@Override
	protected String doInBackground(Object... params) {
		// An unchanged state returns null, which onPostExecute treats as nothing to send.
		if (AvidJSONUtil.equalStates(state, stateProvider.getPreviousState())) {
			return null;
		}	
		
		// Stored before the command is built, so the next task compares against this state.
		stateProvider.setPreviousState(state);
		return AvidCommand.setNativeViewState(AvidJSONUtil.getTreeJSONObject(state, timestamp).toString());
	}
	
	@Override
	protected void onPostExecute(String presult) {
		// TextUtils.isEmpty is true both for null, the unchanged-state result, and for an empty
		// string.
		if (!TextUtils.isEmpty(presult)) {
			injectCommand(presult);
		}
		
		super.onPostExecute(presult);
	}
	
	private void injectCommand(String command) {
		for (InternalAvidAdSession internalAvidAdSession : adSessionRegistry.getInternalAvidAdSessions()) {
			if (sessionIds.contains(internalAvidAdSession.getAvidAdSessionId())) {
				internalAvidAdSession.publishNativeViewStateCommand(command, timestamp);
			}
		}
	}

}

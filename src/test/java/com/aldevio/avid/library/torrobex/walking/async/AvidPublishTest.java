/*
 * Checks that a publish task sends a view state only to the sessions whose ids it is given, and
 * skips a state equal to the last one published. The test calls doInBackground and onPostExecute
 * directly, so each task runs synchronously on the test thread.
 */
package com.aldevio.avid.library.torrobex.walking.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;
import com.aldevio.avid.library.torrobex.session.AvidAdSessionManager;
import com.aldevio.avid.library.torrobex.session.AvidManagedVideoAdSession;
import com.aldevio.avid.library.torrobex.session.ExternalAvidAdSessionContext;
import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AvidPublishTest {

    /**
     * Keeps the last published state in memory. Both tasks share one instance, which is how the
     * second task sees the first task's state.
     */
    private static class LastState implements StateProvider {
        JSONObject previous;

        @Override
        public JSONObject getPreviousState() {
            return previous;
        }

        @Override
        public void setPreviousState(JSONObject state) {
            previous = state;
        }
    }

    /**
     * Each call opens a new managed video session with the same external context values, and each
     * session gets its own id.
     */
    private static AvidManagedVideoAdSession open() {
        return AvidAdSessionManager.startAvidManagedVideoAdSession(RuntimeEnvironment.getApplication(),
                new ExternalAvidAdSessionContext("1", true));
    }

    @Test
    public void viewStateGoesOnlyToListedSessionsAndOnlyWhenItChanged() throws Exception {
        AvidManagedVideoAdSession listed = open();
        AvidManagedVideoAdSession other = open();
        HashSet<String> ids = new HashSet<>();
        ids.add(listed.getAvidAdSessionId());
        LastState provider = new LastState();
        JSONObject state = new JSONObject().put("x", 0).put("width", 320);

        AvidPublishAsyncTask first = new AvidPublishAsyncTask(provider, AvidAdSessionRegistry.getInstance(), ids, state, 1.0);
        first.onPostExecute(first.doInBackground());
        // A fresh copy parsed from the same text, so the comparison must work on content rather
        // than identity. Only the last argument differs from the first task.
        AvidPublishAsyncTask same = new AvidPublishAsyncTask(provider, AvidAdSessionRegistry.getInstance(), ids,
                new JSONObject(state.toString()), 2.0);
        String unchanged = same.doInBackground();
        same.onPostExecute(unchanged);

        InternalAvidAdSession listedSession = listed.getInternalAvidAdSession();
        // A null from doInBackground means there was nothing new to publish.
        assertNull(unchanged);
        // Exactly one command is expected, from the first task, since the second published
        // nothing.
        assertEquals(1, listedSession.getPublishedCommands().size());
        assertTrue(listedSession.getPublishedCommands().get(0).contains("setNativeViewState"));
        // other's id was never in ids, so it receives nothing.
        assertEquals(0, other.getInternalAvidAdSession().getPublishedCommands().size());

        listed.endSession();
        other.endSession();
        // Ending a session removes its internal session from the registry.
        assertTrue(!AvidAdSessionRegistry.getInstance().getInternalAvidAdSessions().contains(listedSession));
    }
}

/*
 * Sends the click report off the calling thread. start(int) records the event id and starts the
 * thread. run sends the request, routes a null response, a status other than "SUCCESS" or any
 * exception to eventClickFailed, and otherwise passes the integer data field to eventClickSucceed;
 * both outcomes only log.
 */
package com.melmemex.event.eventlist;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GetEventClickThread extends Thread {
    private final String TAG = "GetEventClickThread";

    private Context mContext;

    private int activityId;

    private GetEventClickNumServer mGetEventClickNumServer;

    public GetEventClickThread(Context context) {
        mContext = context;
        mGetEventClickNumServer = new GetEventClickNumServer(mContext);
        setName("GetEventClickThread");
    }

    @Override
    public void run() {
        String json = null;
        try {
            json = mGetEventClickNumServer.requestJson(activityId);

            if (json == null) {
                eventClickFailed();
                return;
            }

            Log.v(TAG, "" + json);
            JSONObject topjsonObject = new JSONObject(json);
            if (!topjsonObject.getString("status").equals("SUCCESS")) {
                eventClickFailed();
                return;
            } else {
                eventClickSucceed(topjsonObject.getInt("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            eventClickFailed();
            return;
        }
    }

    public void eventClickSucceed(int clickNum) {
        Log.v(TAG, "eventClickSucceed");
        Log.v(TAG, "clickNum:" + clickNum);
    }

    public void eventClickFailed() {
        Log.v(TAG, "eventClickFailed");
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    /**
     * The id is stored before start() so that run reads it. Calling plain start() sends id 0, and
     * starting the same thread a second time throws IllegalThreadStateException.
     */
    public void start(int activityId) {
        this.activityId = activityId;
        start();
    }
}

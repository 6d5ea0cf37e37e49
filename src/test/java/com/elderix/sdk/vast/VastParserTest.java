package com.elderix.sdk.vast;

import static org.junit.Assert.assertEquals;

import com.elderix.sdk.http.HttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import stubserver.StubServer;

/** A VAST request follows the wrappers of the answer and reports once to its callback. */
@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

    /** The wrapper's target is itself a wrapper that names no further document: the request fails. */
    @Test
    public void wrapperWithoutAdTagUriEndsInError() throws Exception {
        StubServer.start();
        final List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        VastParser.load(new HttpClient(Executors.newSingleThreadExecutor(), null),
                "http://video.adserver.example/vast/wrapper-outer.xml", null, new VastParser.VastCallback() {
                    @Override
                    public void onSuccess(JSONObject creative, String payload) {
                    }

                    @Override
                    public void onError(int status) {
                        errors.add(status);
                    }
                });
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList(-1), errors);
    }
}

/*
 * Checks two configuration fetches against StubServer with the non-beta hosts selected.
 * HomeButtonManager answers from a kept file, and when there is none it returns null and fetches
 * in the background; the test waits for the file, then reads the parsed buttons. LaunchServer.init
 * fetches the launch switch and records the update day in CommonConfig, which the second test
 * waits on.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.os.Looper;

import com.cydelor.service.launch.LaunchServer;
import com.melmemex.util.CommonConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home buttons and the launch switch, fetched from the configuration server and kept. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonManagerTest {

    private Context context;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // Both are set to false, so the requests go to the non-beta hosts.
        HomeButtonService.setUseBetaHost(false);
        LaunchServer.setUseBetaHost(false);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 50 ms for at most 10 seconds and returns without failing on timeout, leaving
        // failure to the caller's assertions.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesTheButtonsOnceAndServesThemFromTheKeptFile() throws Exception {
        HomeButtonManager manager = new HomeButtonManager();
        // nothing kept yet: the first call answers nothing and fetches in the background
        assertNull(manager.getHomeButtonInfoJson(context));
        // The kept file is named SAVE_FILE_NAME with "config" appended, in the app's private files
        // directory.
        waitFor(() -> context.getFileStreamPath(HomeButtonManager.SAVE_FILE_NAME + "config").exists());

        List<HomeButtonInfo> buttons = manager.getHomeButtonInfoJson(context);
        // The buttons come back in the server's order, each with a status code, destination, text,
        // type and thumbnail URL.
        assertEquals(3, buttons.size());
        assertEquals("992", buttons.get(0).mHomeStatus);
        assertEquals("com.melmemex.event.EventActivity", buttons.get(0).mDestUrl);
        assertEquals("999", buttons.get(1).mHomeStatus);
        assertEquals("Beauty contest", buttons.get(1).mText);
        assertEquals("991", buttons.get(2).mHomeStatus);
        assertEquals("1", buttons.get(2).mType);
        assertEquals("http://app.service.example/img/social.png", buttons.get(2).mThumbUrl);
    }

    @Test
    public void theLaunchSwitchIsFetchedAndKept() throws Exception {
        final CommonConfig config = CommonConfig.getInstance(context);
        LaunchServer.init(context);
        waitFor(() -> config.isUpdateToday("launch_config"));
        // Asserted again after the wait, because waitFor does not fail on timeout.
        assertTrue(config.isUpdateToday("launch_config"));
        assertTrue(config.getLaunchStatus());
    }
}

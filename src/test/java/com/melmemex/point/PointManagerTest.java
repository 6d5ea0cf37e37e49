/*
 * Robolectric tests for the points feature: earning points by order, listing the goods, exchanging
 * points for ad-free time, refusing a wrong token, the daily order limit, and the look of cached
 * cards on the list screen. The presenters answer through callbacks on the main looper, so the
 * await and waitFor helpers keep idling that looper until the answers arrive. The balance helper
 * reads a user's points through the home page presenter. StubServer is started once for the class,
 * so balances and order counts carry over from one test to the next.
 */
package com.melmemex.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.interstitial.InterstitialAdsTest;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.login.UserInfo;
import com.evvemex.facecam.R;
import com.melmemex.login.LoginManager;
import com.melmemex.point.Impl.CardItemExchangePresenterImpl;
import com.melmemex.point.Impl.HomePointWksPagePresenterImpl;
import com.melmemex.point.Impl.MakePointPesenterImpl;
import com.melmemex.point.Impl.PointCardListPresenterImpl;
import com.melmemex.point.presenter.PersonalPointWork;
import com.melmemex.point.presenter.PointResourceInfo;
import com.melmemex.point.ui.MakePointActivity;
import com.melmemex.point.ui.PointListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points are earned (on the Earn screen, a rewarded video each), their goods listed and
 * exchanged for days without ads.
 */
@RunWith(RobolectricTestRunner.class)
public class PointManagerTest {

    /** A signed-in user of the stand-in server's data (120 points at the start). */
    private static final String UID = "1001";
    /**
     * Paired with UID; the refusal test sends a different token for the same user to get a token
     * answer.
     */
    private static final String TOKEN = "seed-token-1001";

    /**
     * Runs once per class, so the server's state is shared across tests; earnListAndExchange
     * therefore reads its starting balance instead of assuming one.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** As HostProperty.init does at the app's start. */
    @Before
    public void formalHost() {
        // PointManager is a shared instance that outlives a single test, so each test sets its
        // host choice again.
        PointManager.getInstance().setUseBetaHost(false);
    }

    /**
     * Polls at most 400 rounds, each running the main looper's due tasks and then sleeping 10 ms,
     * and stops early once count answers are in. The final check is an exact match, so a late
     * extra answer also fails, e.g. count 2 with only 1 answer after all rounds fails as 2 vs 1.
     */
    private static void await(List<?> answers, int count) throws InterruptedException {
        for (int i = 0; i < 400 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, answers.size());
    }

    /**
     * Asks the home page presenter for the user's points and returns them. It returns null both
     * when the report is null and when the token is refused, so a caller can't tell these two
     * cases apart.
     */
    private static PersonalPointWork balance(String uid, String token) throws InterruptedException {
        final List<Object> answers = new ArrayList<>();
        new HomePointWksPagePresenterImpl(new PointPageViewInterface.IPersonalPointWork() {
            @Override
            public void onPointWork(PersonalPointWork work) {
                // A null report is still recorded as a marker so that the list grows and await can
                // end.
                answers.add(work == null ? "none" : work);
            }

            @Override
            public void onTokenInvalid() {
                answers.add("token");
            }
        }).reportPersonalPointWork(uid, token);
        await(answers, 1);
        // The string markers "none" and "token" fail this check and become null.
        return answers.get(0) instanceof PersonalPointWork ? (PersonalPointWork) answers.get(0) : null;
    }

    /**
     * Unlike await, this advances the looper's clock by 10 ms per round with idleFor, so delayed
     * posts run as well as tasks already due. The condition is evaluated again after the loop so
     * that a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void theEarnScreenEarnsByVideoUpToTheDailyLimit() throws Exception {
        // the ad layer as the home screen starts it, online, and a user signed in with Facebook
        InterstitialAdsTest.startAdLayer(27, new HashMap<String, Map<String, String>>());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Registers the account the login library returns, so the Facebook button below signs in
        // without a network dialog.
        com.facebook.login.LoginManager.addAccountForTest(new JSONObject().put("id", "fb-earner").put("name", "Ida"));
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(com.cydelor.challenge.R.id.btn_login_facebook).performClick();
        // The login screen finishes once sign-in completes, and only then does LoginManager hold
        // the user's uid and token.
        waitFor(login::isFinishing);
        UserInfo user = LoginManager.getIntance().getUserInfo(app);

        // the user's page opens the Earn screen; a video watched to its end earns one order
        MakePointActivity earn = Robolectric.buildActivity(MakePointActivity.class,
                new Intent(app, MakePointActivity.class)).setup().get();
        final TextView times = earn.findViewById(R.id.time_player_txt);
        earn.findViewById(R.id.make_btn_txt).performClick();
        // The counter shows the orders made against a daily limit of 7. One video gives one order,
        // and at 20 points an order this fresh account holds 20.
        waitFor(() -> "1/7".equals(times.getText().toString()));
        assertEquals(20, balance(user.uid, user.token).integralNum);

        // the day's other orders are earned elsewhere; the server refuses the screen's next one
        final List<Object> answers = new ArrayList<>();
        MakePointPesenterImpl elsewhere = new MakePointPesenterImpl(new PointPageViewInterface.MakePointResponse() {
            @Override
            public void onResult(boolean success, String orderId, int code) {
                answers.add(code);
            }

            @Override
            public void onTokenInvalid() {
                answers.add("token");
            }
        });
        // Six more orders bring the server's count for the day to 7. Each one is awaited before
        // the next is sent, so the answer count equals i.
        for (int i = 1; i <= 6; i++) {
            elsewhere.makePoint("elsewhere_" + i, user.uid, user.token);
            await(answers, i);
        }
        // a new sign-in on the screen syncs again; the server's balance already holds the screen's order
        earn.onTokenInvalid();
        shadowOf(earn).receiveResult(shadowOf(earn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Waits until the stored balance moves off the 20 that the screen saved earlier.
        waitFor(() -> PointManager.getInstance().getPointUserInfo(app, user).integralNum != 20);
        assertEquals(140, PointManager.getInstance().getPointUserInfo(app, user).integralNum);
        // the ad layer keeps the shown ad until its cache's next sweep, a second on
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The server refuses this order because the limit is reached, so the counter reads 7/7
        // from the server, a toast shows the limit, and the balance stays at 140.
        earn.findViewById(R.id.make_btn_txt).performClick();
        waitFor(() -> "7/7".equals(times.getText().toString()));
        assertEquals(earn.getString(R.string.txt_point_max_make_times), ShadowToast.getTextOfLatestToast());
        assertEquals(140, balance(user.uid, user.token).integralNum);

        // at the limit the screen refuses at once, without a video
        ShadowToast.reset();
        earn.findViewById(R.id.make_btn_txt).performClick();
        // The latest dialog is not showing, so no video was started for this click.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(earn.getString(R.string.txt_point_max_make_times), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earnListAndExchange() throws Exception {
        final List<Object> answers = new ArrayList<>();
        PointPageViewInterface.MakePointResponse made = new PointPageViewInterface.MakePointResponse() {
            @Override
            public void onResult(boolean success, String orderId, int code) {
                answers.add(success + " " + orderId + " " + code);
            }

            @Override
            public void onTokenInvalid() {
                answers.add("token");
            }
        };
        PersonalPointWork before = balance(UID, TOKEN);
        int start = before.integralNum;
        MakePointPesenterImpl maker = new MakePointPesenterImpl(made);
        // The nanoTime suffix keeps the order id unique even though the server's state is shared.
        String order = "order_" + System.nanoTime();
        maker.makePoint(order, UID, TOKEN);
        await(answers, 1);
        // the same order sent again counts once
        maker.makePoint(order, UID, TOKEN);
        // The repeat order still answers success with code 200, but the balance check below shows
        // it was credited only once: start + 20.
        await(answers, 2);
        assertEquals("true " + order + " 200", answers.get(1));
        assertEquals(start + 20, balance(UID, TOKEN).integralNum);

        new PointCardListPresenterImpl(new PointPageViewInterface.IPointCardList() {
            @Override
            public void onCardList(List<PointResourceInfo> list) {
                answers.add(list);
            }
        }).getPointCardList();
        await(answers, 3);
        @SuppressWarnings("unchecked")
        List<PointResourceInfo> goods = (List<PointResourceInfo>) answers.get(2);
        // Four goods come back; the first costs 100 points for 1 day.
        assertEquals(4, goods.size());
        assertEquals(100, goods.get(0).priceNum);
        assertEquals(1, goods.get(0).dayNum);

        PointPageViewInterface.ExchangePointResponse exchanged = new PointPageViewInterface.ExchangePointResponse() {
            @Override
            public void onResult(boolean success) {
                answers.add("exchange " + success);
            }

            @Override
            public void onTokenInvalid() {
                answers.add("token");
            }
        };
        // Each exchange is awaited before the next one, so answers 3 and 4 belong to the fourth
        // good and the first good, in that order.
        new CardItemExchangePresenterImpl(exchanged).consumePointResponse(UID, TOKEN, goods.get(3).id);
        await(answers, 4);
        new CardItemExchangePresenterImpl(exchanged).consumePointResponse(UID, TOKEN, goods.get(0).id);
        await(answers, 5);
        assertEquals("exchange false", answers.get(3));
        assertEquals("exchange true", answers.get(4));
        PersonalPointWork after = balance(UID, TOKEN);
        // Only the first good was exchanged: start + 20 − 100 points, and its one day adds 24
        // ad-free hours.
        assertEquals(start + 20 - 100, after.integralNum);
        assertEquals(before.adRemainHour + 24, after.adRemainHour);
    }

    @Test
    public void aWrongTokenIsRefusedAndTheDayHasALimit() throws Exception {
        // With a wrong token the helper gets null back.
        assertEquals(null, balance(UID, "not-the-token"));
        final List<String> answers = new ArrayList<>();
        MakePointPesenterImpl maker = new MakePointPesenterImpl(new PointPageViewInterface.MakePointResponse() {
            @Override
            public void onResult(boolean success, String orderId, int code) {
                answers.add(success + " " + code);
            }

            @Override
            public void onTokenInvalid() {
                answers.add("token");
            }
        });
        maker.makePoint("forged", UID, "not-the-token");
        await(answers, 1);
        assertEquals("token", answers.get(0));
        // a day allows seven orders: by the eighth at the latest the server refuses with 4005
        for (int i = 1; i <= 8 && !answers.get(answers.size() - 1).equals("false 4005"); i++) {
            maker.makePoint("limit_" + System.nanoTime(), "1003", "seed-token-1003");
            await(answers, i + 1);
        }
        assertEquals("false 4005", answers.get(answers.size() - 1));
    }

    @Test
    public void cardsPastTheFourthKeepThePlainLookWhenTheGridIsScrolled() {
        // a cached list of twenty cards, opened offline and scrolled down
        Context app = RuntimeEnvironment.getApplication();
        // Every network is marked disconnected, so the list screen shows the cards saved with
        // savePointList instead of fetching them.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        List<PointResourceInfo> cards = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            PointResourceInfo card = new PointResourceInfo();
            card.id = i;
            card.dayNum = i;
            // Card i has id i, i days and a price of 100 × i, so there are 20 cards from 100 to
            // 2000 points.
            card.priceNum = 100 * i;
            cards.add(card);
        }
        PointManager.getInstance().savePointList(app, cards);
        PointListActivity list = Robolectric.buildActivity(PointListActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.point_list_rcv);
        // Forty scrolls of 50 px cover 2000 px. At each step, every bound child at adapter
        // position 4 or more is checked. Views recycled from the top cards must be bound again
        // with the blue background and a white price.
        for (int step = 0; step < 40; step++) {
            grid.scrollBy(0, 50);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View card = grid.getChildAt(i);
                if (grid.getChildAdapterPosition(card) >= 4) {
                    ImageView colour = card.findViewById(R.id.card_item_color);
                    TextView price = card.findViewById(R.id.txt_detail_bottom_top_msg);
                    assertEquals(R.drawable.point_card_item_blue, shadowOf(colour.getDrawable()).getCreatedFromResId());
                    assertEquals(0xFFFFFFFF, price.getCurrentTextColor());
                }
            }
        }
        // The grid reached the end: its last child is position 19, the twentieth card.
        assertEquals(19, grid.getChildAdapterPosition(grid.getChildAt(grid.getChildCount() - 1)));
    }
}

package com.melmemex.point;

import android.os.Looper;

import com.melmemex.point.Impl.CardItemExchangePresenterImpl;
import com.melmemex.point.Impl.HomePointWksPagePresenterImpl;
import com.melmemex.point.Impl.MakePointPesenterImpl;
import com.melmemex.point.Impl.PointCardListPresenterImpl;
import com.melmemex.point.presenter.PersonalPointWork;
import com.melmemex.point.presenter.PointResourceInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: points are earned, their goods listed and exchanged for days without ads. */
@RunWith(RobolectricTestRunner.class)
public class PointManagerTest {

    /** A signed-in user of the stand-in server's data (120 points at the start). */
    private static final String UID = "1001";
    private static final String TOKEN = "seed-token-1001";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** As HostProperty.init does at the app's start. */
    @Before
    public void formalHost() {
        PointManager.getInstance().setUseBetaHost(false);
    }

    private static void await(List<?> answers, int count) throws InterruptedException {
        for (int i = 0; i < 400 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, answers.size());
    }

    private static PersonalPointWork balance(String token) throws InterruptedException {
        final List<Object> answers = new ArrayList<>();
        new HomePointWksPagePresenterImpl(new PointPageViewInterface.IPersonalPointWork() {
            @Override
            public void onPointWork(PersonalPointWork work) {
                answers.add(work == null ? "none" : work);
            }

            @Override
            public void onTokenInvalid() {
                answers.add("token");
            }
        }).reportPersonalPointWork(UID, token);
        await(answers, 1);
        return answers.get(0) instanceof PersonalPointWork ? (PersonalPointWork) answers.get(0) : null;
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
        PersonalPointWork before = balance(TOKEN);
        int start = before.integralNum;
        MakePointPesenterImpl maker = new MakePointPesenterImpl(made);
        String order = "order_" + System.nanoTime();
        maker.makePoint(order, UID, TOKEN);
        await(answers, 1);
        // the same order sent again counts once
        maker.makePoint(order, UID, TOKEN);
        await(answers, 2);
        assertEquals("true " + order + " 200", answers.get(1));
        assertEquals(start + 20, balance(TOKEN).integralNum);

        new PointCardListPresenterImpl(new PointPageViewInterface.IPointCardList() {
            @Override
            public void onCardList(List<PointResourceInfo> list) {
                answers.add(list);
            }
        }).getPointCardList();
        await(answers, 3);
        @SuppressWarnings("unchecked")
        List<PointResourceInfo> goods = (List<PointResourceInfo>) answers.get(2);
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
        new CardItemExchangePresenterImpl(exchanged).consumePointResponse(UID, TOKEN, goods.get(3).id);
        await(answers, 4);
        new CardItemExchangePresenterImpl(exchanged).consumePointResponse(UID, TOKEN, goods.get(0).id);
        await(answers, 5);
        assertEquals("exchange false", answers.get(3));
        assertEquals("exchange true", answers.get(4));
        PersonalPointWork after = balance(TOKEN);
        assertEquals(start + 20 - 100, after.integralNum);
        assertEquals(before.adRemainHour + 24, after.adRemainHour);
    }

    @Test
    public void aWrongTokenIsRefusedAndTheDayHasALimit() throws Exception {
        assertEquals(null, balance("not-the-token"));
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
}

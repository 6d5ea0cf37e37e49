/*
 * Groups the callback interfaces through which points results reach the page. All but
 * IPointCardList extend IBaseToken, so those receivers must also handle an invalid token.
 * IPointCardList lines up with getPointList, the only PointManager request sent without a token.
 */
package com.melmemex.point;

import com.melmemex.point.presenter.PersonalPointWork;
import com.melmemex.point.presenter.PointResourceInfo;

import java.util.List;

public class PointPageViewInterface {
    public interface IBaseToken {
        void onTokenInvalid();
    }

    public interface IPointCardList{
        void onCardList(List<PointResourceInfo> pointUserCardList);
    }

    public interface IPersonalPointWork extends IBaseToken{
        void onPointWork(PersonalPointWork pointUserCardList);
    }

    public interface ExchangePointResponse extends IBaseToken{
        void onResult(boolean success);

    }

    public interface MakePointResponse extends IBaseToken{
        void onResult(boolean success,String orderId, int shopId);

    }
}

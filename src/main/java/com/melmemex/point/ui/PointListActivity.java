/*
 * Lists the points-shop cards in a two-column grid and opens the exchange screen for a tapped
 * card. onCreate seeds the grid from the saved card list, or from four empty placeholders, then
 * asks PointCardListPresenterImpl for a fresh list when the network is up; onCardList saves and
 * shows a non-empty reply. It also replays the pending order ids of the user's points record
 * through MakePointPesenterImpl, removing each id that succeeds and saving the record after every
 * reply. A RESULT_OK from the exchange screen closes this screen too.
 */
package com.melmemex.point.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.point.Impl.MakePointPesenterImpl;
import com.melmemex.point.Impl.PointCardListPresenterImpl;
import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.presenter.PointResourceInfo;
import com.melmemex.point.presenter.PointUserInfo;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.common.adapter.recyclerview.OnItemClickListener;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PointListActivity extends BaseActivity implements PointPageViewInterface.IPointCardList {

    private RecyclerView mRcvList;
    private List<PointResourceInfo> mSavedList;//存储的Response内容
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<PointResourceInfo> mDetailList;
    /**
     * Request code for the exchange screen, checked in onActivityResult.
     */
    private final static int CARD_PAGE_VIEW = 1;
    private PointListItemAdapter mAdapter;
    private PointUserInfo mPointUserInfo;
    private PointCardListPresenterImpl mPresenterImpl;
    /**
     * Refers to the same record as mPointUserInfo; the order callbacks edit and save through it.
     */
    private PointUserInfo mSavePointUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.point.ui.PointListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_list_activity);
        findViewById(R.id.point_list_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRcvList = (RecyclerView) findViewById(R.id.point_list_rcv);
        mDetailList = new ArrayList<>();
        mSavedList = PointManager.getInstance().getSavedPointList(this);
        if (mSavedList != null && mSavedList.size() > 0) {
            mDetailList.addAll(mSavedList);
        } else {
            // Placeholders with zero dayNum and priceNum: the adapter hides their text and tapping
            // one shows a network error instead of opening a card.
            for (int i = 0; i < 4; i++) {
                PointResourceInfo info = new PointResourceInfo();
                info.dayNum = 0;
                info.priceNum = 0;
                mDetailList.add(info);
            }
        }
        mAdapter = new PointListItemAdapter(this, mDetailList, mRcvList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(mAdapter.getDefautSpanSizeLookup());
        mRcvList.setLayoutManager(gridLayoutManager);
        mAdapter.setOnItemClickListener(itemClickListener);
        mRcvList.setAdapter(mAdapter);

        mPresenterImpl = new PointCardListPresenterImpl(this);
        if (Util.isNetworkAvailable(this)) {//有网更新
            // Offline, the saved or placeholder cards stay as shown.
            mPresenterImpl.getPointCardList();
        } else {
            ToastUtil.showShortToast(this, R.string.common_network_error);
        }

        final UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        mPointUserInfo = PointManager.getInstance().getPointUserInfo(this, userInfo);
        if (mPointUserInfo != null) {
            mSavePointUserInfo = mPointUserInfo;
            // Pending orders are replayed only for a logged-in user, since makePoint needs its uid
            // and token.
            if (mPointUserInfo.orderIds.size() > 0 && userInfo != null) {
                MakePointPesenterImpl presenter = new MakePointPesenterImpl(new PointPageViewInterface.MakePointResponse() {
                    @Override
                    public void onResult(boolean result, String orderId, int num) {
                        //先移除已完成的订单，再进行保存
                        if (result && mSavePointUserInfo != null) {
                            mSavePointUserInfo.orderIds.remove(orderId);
                        }
                        // Saved on every reply, success or not, so a failed order stays in the
                        // stored list.
                        PointManager.getInstance().savePointUserInfo(PointListActivity.this, mSavePointUserInfo, userInfo);
                    }

                    // Token expiry is ignored here and the orders simply stay pending.
                    @Override
                    public void onTokenInvalid() {

                    }
                });
                for (int i = 0; i < mPointUserInfo.orderIds.size(); i++) {
                    presenter.makePoint(mPointUserInfo.orderIds.get(i), userInfo.uid, userInfo.token);
                }
            }
        }
    }


    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            PointResourceInfo detailInfo = mDetailList.get(position);
            if (detailInfo != null) {
                // A zero price or day count means the server has not supplied this card, so
                // nothing opens.
                if (detailInfo.priceNum == 0 || detailInfo.dayNum == 0) {
                    ToastUtil.showShortToast(PointListActivity.this, R.string.common_network_error);
                } else {
                    Intent intent = new Intent(PointListActivity.this, PointExchangeActiivty.class);
                    // The tag is null until the adapter has bound this card at one of the first
                    // four positions, and the exchange screen then keeps its default colors.
                    String color = mAdapter.getCardViewColor(detailInfo);
                    if (color != null) {
                        intent.putExtra("detail_card_view_color", color);
                    }

                    intent.putExtra("detail_point_shop_id", detailInfo.id);
                    // The day count doubles as the card name on the exchange screen, and priceNum
                    // is its point cost.
                    intent.putExtra("detail_point_name", detailInfo.dayNum + "");
                    intent.putExtra("detail_point_integral_num", detailInfo.priceNum);
                    startActivityForResult(intent, CARD_PAGE_VIEW);
                    OnEvent_2_70.onEventWithArgs(PointListActivity.this, "point_shoppage_item_click", "productid",detailInfo.id + "");
                }
            }
        }
    };

    @Override
    public void onCardList(List<PointResourceInfo> list) {
        // A null or empty reply keeps the current cards and the saved copy.
        if (list != null && list.size() > 0) {
            PointManager.getInstance().savePointList(this, list);
            mDetailList.clear();
            mDetailList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exchange screen sets RESULT_OK from its not-enough-points dialog before opening
        // MakePointActivity, so this list closes too.
        if (resultCode == RESULT_OK && requestCode == CARD_PAGE_VIEW) {
            finishWithoutAnim();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.point.ui.PointListActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.point.ui.PointListActivity");
        super.onStart();
    }
}

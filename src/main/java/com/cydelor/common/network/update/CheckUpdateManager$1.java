package com.cydelor.common.network.update;

import android.content.Context;

import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.LogUtils;

final class CheckUpdateManager$1 extends BaseCallback<BaseModel<UpdateModel>> {
    final Context val$context;

    CheckUpdateManager$1(Context context) {
        this.val$context = context;
    }

    @Override
    protected void onSuccess(BaseModel<UpdateModel> baseModel) {
        LogUtils.d("update", "requestUpdateVersion onSuccess");
        CheckUpdateManager.saveRequestDate(val$context);
        if (baseModel.data == null) {
            LogUtils.d("update", "this version is  latest");
            CheckUpdateManager.saveUpdateData(val$context, null);
        } else {
            CheckUpdateManager.saveUpdateData(val$context, baseModel.data);
        }
    }

    @Override
    protected void onError(String errorMsg) {
        LogUtils.d("update", "requestUpdateVersion onFail");
    }
}

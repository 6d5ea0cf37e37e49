/*
 * Binds PointBaseResponse's payload type for each call: a list of point cards, one user's point
 * data, or a plain string shared by the spend-point and make-point calls.
 */
package com.melmemex.point.resp;

import com.melmemex.point.presenter.PersonalPointWork;
import com.melmemex.point.presenter.PointResourceInfo;

import java.util.List;

public class PointImplResponse {

    public class PointWorkListResponse extends PointBaseResponse<List<PointResourceInfo>> {
    }

    public class PersonalPointInfoResponse extends PointBaseResponse<PersonalPointWork> {
    }

    public class ConsumPointResponse extends PointBaseResponse<String> {
    }
}

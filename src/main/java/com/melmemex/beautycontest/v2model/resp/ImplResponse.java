/*
 * Groups concrete subclasses of BaseResponse, one per payload shape, so each reply type states its
 * data type directly. The shapes are lists of DetailWorkInfo for rank and vote replies, personal
 * work and campaign info, and plain String, Integer, Boolean or Integer-list payloads.
 */
package com.melmemex.beautycontest.v2model.resp;

import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.beautycontest.v2model.infos.PersonalWorkInfo;

import java.util.List;

public class ImplResponse {
    public class RankListResponse extends BaseResponse<List<DetailWorkInfo>> {

    }

    public class VoteWorkResponse extends BaseResponse<List<DetailWorkInfo>> {

    }

    public class PersonalWorkResponse extends BaseResponse<PersonalWorkInfo> {

    }

    public class CampaignResponse extends BaseResponse<CampaignInfo> {

    }

    public class StringResponse extends BaseResponse<String> {

    }

    public class IntegerResponse extends BaseResponse<Integer> {

    }

    public class BooleanResponse extends BaseResponse<Boolean> {
        public boolean isSuccess() {
            // Auto-unboxes the Boolean payload, so a reply whose d is null throws
            // NullPointerException here instead of returning false.
            return getData();
        }
    }

    public class IntegerListResponse extends BaseResponse<List<Integer>> {

    }

}

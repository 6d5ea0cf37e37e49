/*
 * Locally saved point balance plus the ids of reward orders still waiting for server confirmation.
 */
package com.melmemex.point.presenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointUserInfo implements Serializable {

    public int integralNum;
    public List<String> orderIds = new ArrayList<>();
}

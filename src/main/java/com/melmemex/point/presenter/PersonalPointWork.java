/*
 * Point balance and ad-hours value the server returns for one user.
 */
package com.melmemex.point.presenter;

import java.io.Serializable;

public class PersonalPointWork implements Serializable {
    public int integralNum;
    public int adRemainHour;
}

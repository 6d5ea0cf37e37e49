package com.cydelor.service.contestbutton;

import com.cydelor.service.BaseButtonInfo;

/** A button of the contest configuration. */
public class ContestButtonInfo extends BaseButtonInfo {
}

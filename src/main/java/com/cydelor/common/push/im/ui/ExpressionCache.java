/*
 * Static lookup tables for the emoji feature, all read by index. iconString and icon each have 25
 * entries, and the two-digit number in each token matches the suffix of the drawable at the same
 * index. unicode has 28 entries: 25 code points followed by three zeros, which makes its length
 * equal to ExpressionAdapter.ITEM_COUNT.
 */
package com.cydelor.common.push.im.ui;

import com.cydelor.common.push.R;

public class ExpressionCache {

    /**
     * Index i holds the token carrying the two-digit number i, from 00 to 24.
     */
    public static final String[] iconString = {
            "[h]00[/h]",
            "[h]01[/h]",
            "[h]02[/h]",
            "[h]03[/h]",
            "[h]04[/h]",
            "[h]05[/h]",
            "[h]06[/h]",
            "[h]07[/h]",
            "[h]08[/h]",
            "[h]09[/h]",
            "[h]10[/h]",
            "[h]11[/h]",
            "[h]12[/h]",
            "[h]13[/h]",
            "[h]14[/h]",
            "[h]15[/h]",
            "[h]16[/h]",
            "[h]17[/h]",
            "[h]18[/h]",
            "[h]19[/h]",
            "[h]20[/h]",
            "[h]21[/h]",
            "[h]22[/h]",
            "[h]23[/h]",
            "[h]24[/h]"};

    /**
     * Parallel to iconString: entry i is the drawable whose suffix matches token i.
     */
    public static final int[] icon = {
            R.drawable.emoji_00,
            R.drawable.emoji_01,
            R.drawable.emoji_02,
            R.drawable.emoji_03,
            R.drawable.emoji_04,
            R.drawable.emoji_05,
            R.drawable.emoji_06,
            R.drawable.emoji_07,
            R.drawable.emoji_08,
            R.drawable.emoji_09,
            R.drawable.emoji_10,
            R.drawable.emoji_11,
            R.drawable.emoji_12,
            R.drawable.emoji_13,
            R.drawable.emoji_14,
            R.drawable.emoji_15,
            R.drawable.emoji_16,
            R.drawable.emoji_17,
            R.drawable.emoji_18,
            R.drawable.emoji_19,
            R.drawable.emoji_20,
            R.drawable.emoji_21,
            R.drawable.emoji_22,
            R.drawable.emoji_23,
            R.drawable.emoji_24};

    /**
     * ExpressionAdapter shows entries 0 to 24 as text and never renders the three trailing zeros;
     * those positions become two blank cells and the delete cell. Extra emoji must go before the
     * zeros, with ICON_COUNT raised to match.
     */
    public static final int[] unicode = {
            0x1f601,
            0x1F602,
            0x1F603,
            0x1f609,
            0x1F60A,
            0x1F60D,
            0x1F618,
            0x1F60F,
            0x1F61C,
            0x1F62D,
            0x1F631,
            0x1F648,
            0x1F44F,
            0x1F48B,
            0x1F498,
            0x2764,
            0x1F493,
            0x1F494,
            0x1F495,
            0x1F48D,
            0x1F649,
            0x1F64A,
            0x1F4AF,
            0x1F622,
            0x1F604,
            0,
            0,
            0 };
}

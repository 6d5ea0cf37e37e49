/*
 * Supplies a span size for the item that implements it.
 */
package com.cydelor.common.adapter;

public interface ISpanSizeResolver {

    int getSpanSize();
}

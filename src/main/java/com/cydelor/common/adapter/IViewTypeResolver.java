/*
 * Supplies a view type for the item that implements it.
 */
package com.cydelor.common.adapter;

public interface IViewTypeResolver {

    int getViewType();
}

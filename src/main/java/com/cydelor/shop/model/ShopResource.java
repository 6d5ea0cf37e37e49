/*
 * Base for shop resources, each with a public category id and its own name.
 */
package com.cydelor.shop.model;

public abstract class ShopResource {
  public int cateId;
  public abstract String getName();
}

/*
 * Holds a category's private id, name, sort value and parent id.
 */
package com.cydelor.shop.model;

public class ShopCategory {
  private int id;
  private String name;
  private int sort;
  private int parentId;
}

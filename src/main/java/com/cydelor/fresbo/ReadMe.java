/*
 * Empty class with no fields or methods.
 */
package com.cydelor.fresbo;

public class ReadMe {
}

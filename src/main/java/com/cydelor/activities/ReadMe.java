/*
 * Holds only a private note string; the class has no behavior.
 */
package com.cydelor.activities;

public class ReadMe {

    private static final String readMe = "this module is for YUN YING HUO DONG !!!";

}

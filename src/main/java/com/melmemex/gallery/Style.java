/*
 * The four modes that IStyleController reports through getStyle.
 */
package com.melmemex.gallery;

public enum Style {SINGLE, EDIT, MULTI, DEL}

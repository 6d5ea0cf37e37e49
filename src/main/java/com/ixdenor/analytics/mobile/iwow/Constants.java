/*
 * Declares a public final class with no members.
 */
package com.ixdenor.analytics.mobile.iwow;

public final class Constants {
}

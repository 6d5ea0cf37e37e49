/*
 * Declares an empty generic interface with no methods.
 */
package com.ixdenor.analytics.mobile.iwow;

interface Callback<T>
{
}

/*
 * Implements the Tag interface while adding no members or behaviour of its own.
 */
package com.elderix.sdk.ui.impression;

import com.elderix.sdk.listener.Tag;

public class MoatNoOpListener implements Tag {
}

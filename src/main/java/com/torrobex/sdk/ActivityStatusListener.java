/*
 * Callback contract for being told when a host activity resumes or pauses.
 */
package com.torrobex.sdk;

public interface ActivityStatusListener {

    void onActivityResume();

    void onActivityPause();
}

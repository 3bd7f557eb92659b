/*
 * Callbacks through which onBackPressed reports whether to exit or stay.
 */
package org.cocos2dx.javascript.sdk;

public interface CommonExitInterface {
    void onExitConfirm();
    void onExitCancel();
}

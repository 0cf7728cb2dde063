/*
 * States NetWatcher uses to skip repeated notification posts and cancels.
 */
package com.renrenia;

public enum NotificationState {
    NOTIFICATION_ACTIVE,
    NOTIFICATION_IDLE,
    NOTIFICATION_NONE
}

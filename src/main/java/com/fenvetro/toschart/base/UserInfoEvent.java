/*
 * Kinds of user info change delivered to UserInfoProvider listeners.
 */
package com.fenvetro.toschart.base;

public enum UserInfoEvent {
    SELECTED_ACCOUNT_CHANGED,
}

/*
 * Hands out one fixed user record, built once with user id 1 and the single account 1001, to
 * anything that asks for the signed-in user.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.toschart.base.UserInfo;
import com.fenvetro.toschart.base.UserInfoEvent;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;

import java.util.Collections;

/**
 * The host's signed-in user: one user with one account, which never changes.
 */
public class ExampleUserInfoProvider implements UserInfoProvider {
    public static final int USER_ID = 1;
    public static final int ACCOUNT_ID = 1001;

    private final UserInfo userInfo = new UserInfo(USER_ID, Collections.singleton(ACCOUNT_ID));

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public Closeable addListener(ModelListener<UserInfoEvent> listener) {
        // The user never changes, so the listener is neither kept nor called, and the returned
        // handle has nothing to close.
        return () -> {
        };
    }
}

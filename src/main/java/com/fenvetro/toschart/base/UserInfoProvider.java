/*
 * Source of the current UserInfo plus change listeners, each registration undone through the
 * returned Closeable. VOID always reports UserInfo.VOID.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;

public interface UserInfoProvider {

    UserInfoProvider VOID = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo() {
            return UserInfo.VOID;
        }

        @Override
        public Closeable addListener(final ModelListener<UserInfoEvent> listener) {
            // VOID keeps no listeners, so closing the registration has nothing to undo.
            return () -> {
            };
        }
    };

    UserInfo getUserInfo();

    Closeable addListener(ModelListener<UserInfoEvent> listener);

}

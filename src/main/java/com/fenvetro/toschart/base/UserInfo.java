/*
 * Immutable user identity: a user id and a copied, unmodifiable set of selected account ids, from
 * which a current account is derived. VOID has id 0 and no accounts.
 */
package com.fenvetro.toschart.base;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;

public class UserInfo {

    public static final UserInfo VOID = new UserInfo(0, Collections.emptySet());

    private final int userId;
    private final Set<Integer> selectedAccountIds;

    public UserInfo(int userId, Set<Integer> selectedAccountIds) {
        this.userId = userId;
        // Copies the set so later caller changes cannot leak in; a null set throws
        // NullPointerException.
        this.selectedAccountIds = Collections.unmodifiableSet(new HashSet<>(Objects.requireNonNull(selectedAccountIds)));
    }

    public int getUserId() {
        return userId;
    }

    public Set<Integer> getSelectedAccountIds() {
        return selectedAccountIds;
    }

    public OptionalInt getCurrentAccountId() {
        // Present only when exactly one account is selected: {7} gives 7, while {} or {7, 9} gives
        // empty.
        return selectedAccountIds.size() == 1 ? OptionalInt.of(selectedAccountIds.iterator().next()) : OptionalInt.empty();
    }
}

/*
 * Rejects a name that exactly matches one of a supplied collection of occupied names, after
 * trimming the input. An optional current name always passes. The supplier is queried on each
 * isValid call, so the result follows the source's current contents.
 */
package com.fenvetro.toschart.widgets.drawings.validation;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.widgets.validation.Validation;

import java.util.Collection;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class ValidateNameOccupied implements Validation {

    private static final String NAME_IS_OCCUPIED_ERROR =
        LocalizerHook.getString_u(
            "toschart.widgets.drawings.validation.ValidateNameOccupied.NameIsOccupiedError",
            "The name is already used"
        );

    private final Supplier<Collection<String>> occupiedNamesSupplier;
    /**
     * Null means that no name is exempt.
     */
    private @Nullable final String currentName;

    public ValidateNameOccupied(Supplier<Collection<String>> occupiedNamesSupplier) {
        this.occupiedNamesSupplier = occupiedNamesSupplier;
        currentName = null;
    }

    /**
     * @param currentName is allowed to be valid
     * Usefull with {@link com.fenvetro.toschart.widgets.drawings.DrawingSetNameDialog#showRenameDialog} method,
     * because when name has no symbolic changes user is allowed to press "rename" button
     */
    public ValidateNameOccupied(Supplier<Collection<String>> occupiedNamesSupplier, @Nullable String currentName) {
        this.occupiedNamesSupplier = occupiedNamesSupplier;
        this.currentName = currentName;
    }

    @Override
    public boolean isValid(String text) {
        // Only the input is trimmed, and the occupied names are compared as supplied and
        // case-sensitively, so " A " is rejected when "A" is occupied but "a" is not.
        String name = text.trim();
        // The exempt name is checked before the supplier is called, e.g. when renaming "Levels",
        // confirming "Levels " passes.
        if (currentName != null && currentName.equals(name)) {
          return true;
        }
        // An empty collection makes every name valid.
        Collection<String> occupiedNames = occupiedNamesSupplier.get();
        for (String existingName : occupiedNames) {
            if (existingName.equals(name)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return NAME_IS_OCCUPIED_ERROR;
    }
}

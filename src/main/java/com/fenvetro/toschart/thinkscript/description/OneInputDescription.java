/*
 * Describes the type of one script input, along with the allowed values for enumerated inputs and
 * a family name for predefined-constant ones. Three static factories choose the InputType and
 * decide which extra fields get filled in. The private constructor copies the value list into an
 * unmodifiable list, so later changes to the caller's list never reach the instance.
 */
package com.fenvetro.toschart.thinkscript.description;

import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class OneInputDescription {

    private final InputType type;
    private final String familyName;
    private final List<String> enumValues;

    public static OneInputDescription notEnum(InputType type) {
        // This is only checked when assertions are enabled, and both excluded types have their own
        // factory that supplies values.
        assert type != InputType.ENUM && type != InputType.PREDEFINED_CONST;
        // Non-enum inputs get an empty value list and an empty family name.
        return new OneInputDescription(type, Collections.emptyList(), "");
    }

    public static OneInputDescription userEnum(List<String> enumValues) {
        // User enums carry their values but an empty family name, unlike predefinedEnum.
        return new OneInputDescription(InputType.ENUM, enumValues, "");
    }

    public static OneInputDescription predefinedEnum(String familyName, List<String> enumValues) {
        return new OneInputDescription(InputType.PREDEFINED_CONST, enumValues, familyName);
    }

    private OneInputDescription(InputType type, List<String> enumValues, String familyName) {
        this.type = type;
        this.familyName = familyName;
        // The value list is copied before it is wrapped, so edits the caller makes afterwards
        // don't show here. A null list throws NullPointerException from the ArrayList copy.
        this.enumValues = Collections.unmodifiableList(new ArrayList<>(enumValues));
    }

    public InputType getType() {
        return type;
    }

    public List<String> getEnumValues() {
        return enumValues;
    }

    public String getFamilyName() {
        return familyName;
    }

    @NonNls
    @Override
    public String toString() {
        return "OneInputDescription{" +
                "type=" + type +
                ", familyName='" + familyName + '\'' +
                ", enumValues=" + enumValues +
                '}';
    }
}

/*
 * Defines the kinds of masking that can be applied, each with a readable label.
 */
package ai.kyp.anonymization.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The type of masking applied
 */
@RequiredArgsConstructor
@Getter
public enum AnonymizationMaskingType {

    HASHING_ONE_WAY("Static hashing (one-way)"),

    HASHING_ONE_WAY_DYNAMIC("Dynamic hashing (one-way)"),

    REMOVE_DATA_SAMPLE("Remove data sample");

    /**
     * Set by the generated constructor from each constant's argument.
     */
    private final String label;

}

/*
 * Lists the three masking methods, each carrying a display label set through the generated
 * constructor and exposed by a getter.
 */
package ai.kyp.anonymization.external.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum AnonymizationMaskingType {
    HASHING_ONE_WAY("Static hashing (one-way)"),
    HASHING_ONE_WAY_DYNAMIC("Dynamic hashing (one-way)"),
    REMOVE_DATA_SAMPLE("Remove data sample");

    private final String label;
}

/*
 * Test rule built through a Lombok builder whose defaults let a test set only the fields it cares
 * about; regex and bannedWordsDictionary stay null unless given.
 */
package ai.kyp.anonymization.support;

import ai.kyp.anonymization.external.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.rules.AnonymizationRule;

import java.util.List;
import java.util.UUID;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * A caller's rule; scopes default to the ticket's text fields.
 */
@Value
@Builder
public class TestRule implements AnonymizationRule {
    @Builder.Default
    Long id = 1L;
    @Builder.Default
    UUID uuid = UUID.randomUUID();
    @Builder.Default
    String ruleName = "rule";
    @Builder.Default
    AnonymizationMaskingType maskingType = AnonymizationMaskingType.HASHING_ONE_WAY;
    @Builder.Default
    Integer priorityNumber = 1;
    @Builder.Default
    List<AnonymizationScope> scopes = List.of(AnonymizationScope.CONTENT, AnonymizationScope.URL, AnonymizationScope.TASK_LEVEL_DATA);
    /**
     * Filled through the builder's one-at-a-time adder; empty when none is added.
     */
    @Singular
    List<UUID> unitUuids;
    String regex;
    String bannedWordsDictionary;

    @Override
    public boolean hasLinkedDictionary() {
        // An empty dictionary name still counts as linked.
        return bannedWordsDictionary != null;
    }

    @Override
    public boolean hasSameMaskingType(AnonymizationRule rule) {
        // Compares enum constants by identity; a null rule throws.
        return rule.getMaskingType() == maskingType;
    }
}

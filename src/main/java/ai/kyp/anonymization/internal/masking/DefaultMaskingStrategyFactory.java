/*
 * Chooses the masking strategy for a region from the rule with the lowest priority number among
 * all rules of its tokens.
 */
package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.enums.AnonymizationMaskingType;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.AnonymizationToken;

import java.util.Collection;
import java.util.Comparator;

public class DefaultMaskingStrategyFactory implements MaskingStrategyFactory {
    @Override
    public TokenMaskingStrategy getMaskingStrategy(MaskingRegion region) {
        // Lower number wins: rules with priority 1 (HASHING_ONE_WAY_DYNAMIC) and 3
        // (REMOVE_DATA_SAMPLE) give a RandomUuidMaskingStrategy; a region whose tokens carry no
        // rules defaults to HASHING_ONE_WAY.
        var maskingType = region.getTokensInRange().stream()
                .map(AnonymizationToken::getRules)
                .flatMap(Collection::stream)
                .min(Comparator.comparingInt(AnonymizationRule::getPriorityNumber))
                .map(AnonymizationRule::getMaskingType).orElse(AnonymizationMaskingType.HASHING_ONE_WAY);
        return switch (maskingType) {
            case HASHING_ONE_WAY: yield new StaticHashMaskingStrategy();
            case HASHING_ONE_WAY_DYNAMIC: yield new RandomUuidMaskingStrategy();
            case REMOVE_DATA_SAMPLE: yield new TokenRemovalMaskingStrategy();
        };
    }
}

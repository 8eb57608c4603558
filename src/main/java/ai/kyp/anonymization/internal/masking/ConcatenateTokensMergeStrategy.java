/*
 * Merges a token list into a single token whose range spans all of them, whose text joins every
 * token's text and whose rules are the union of the tokens' rules.
 */
package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.output.AnonymizationException;
import ai.kyp.anonymization.external.rules.AnonymizationRule;
import ai.kyp.anonymization.external.rules.AnonymizationToken;
import ai.kyp.anonymization.internal.util.RangeUtils;
import ai.kyp.anonymization.internal.util.StreamUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.Range;

public class ConcatenateTokensMergeStrategy implements AnonymizationTokenMergeStrategy {
    @Override
    public List<AnonymizationToken> mergeTokens(List<AnonymizationToken> tokens) {
        // Null, empty and one-element lists come back as the same list instance, unmerged.
        if (tokens == null || tokens.isEmpty()) {
            return tokens;
        }
        else if(tokens.size() == 1) {
            return tokens;
        }

        Range<Integer> finalRange = null;
        StringBuilder finalToken = new StringBuilder();
        // Each token's text is followed by a comma, so tokens "a" and "b" give "a,b,".
        for (var token : tokens) {
            finalRange = RangeUtils.extendRange(finalRange, token.getRange());
            finalToken.append(token.getToken())
                    .append(",");
        }
        if (Objects.isNull(finalRange)) {
            // FIXME can this even happen?
            throw new AnonymizationException("Got null finalRange while merging non empty (" + tokens.size() + ") token list.");
        }
        // Rules repeated across tokens keep only their first occurrence by UUID, in token order.
        var rulesFromOverlappingTokens = tokens.stream()
                .map(AnonymizationToken::getRules)
                .flatMap(Collection::stream)
                .filter(StreamUtils.distinctBy(AnonymizationRule::getUuid))
                .toList();
        // Length is maximum minus minimum of the spanned range; a span of 2..9 gives a token
        // starting at 2 with length 7.
        return Collections.singletonList(AnonymizationToken.builder()
                .rules(rulesFromOverlappingTokens).token(finalToken.toString())
                .startingIndex(finalRange.getMinimum())
                .length(finalRange.getMaximum() - finalRange.getMinimum())
                .build());
    }
}

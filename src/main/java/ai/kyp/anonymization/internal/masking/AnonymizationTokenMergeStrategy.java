/*
 * Contract for collapsing a list of anonymization tokens into a possibly shorter list.
 */
package ai.kyp.anonymization.internal.masking;

import ai.kyp.anonymization.external.rules.AnonymizationToken;

import java.util.List;

public interface AnonymizationTokenMergeStrategy {
    List<AnonymizationToken> mergeTokens(List<AnonymizationToken> tokens);
}

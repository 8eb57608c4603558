/*
 * One hit: the matched text, its start index and its length.
 */
package ai.kyp.anonymization.internal.rules.dictionary;

import lombok.Data;

@Data
public final class Match {
    private final String matchedText;
    private final int startIndex;
    private final int length;
}

/*
 * Builds the searchable screenshot text by appending each non-empty OCR word in list order,
 * followed by one space. It also records the inclusive character range of each word.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import ai.kyp.anonymization.external.screenshot.OcrWord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Range;

public class OcrUtils {

    public static OcrToTextResult createTextAndMapping(List<OcrWord> words) {
        if (words == null || words.isEmpty()) {
            // A null or empty word list gives empty text and an empty map, so no region can match.
            return new OcrToTextResult("", new HashMap<>());
        }

        StringBuilder textBuilder = new StringBuilder();
        Map<Range<Integer>, OcrWord> rangeToOcrWord = new HashMap<>();
        var currentPosition = 0;

        for (OcrWord word : words) {
            String wordText = word.getText();
            // Null or empty words add neither text nor a range, so they can never be masked.
            if (wordText == null || wordText.isEmpty()) {
                continue;
            }

            int startPosition = currentPosition;
            int endPosition = startPosition + wordText.length();

            // words are joined by a single space
            textBuilder.append(wordText).append(" ");
            // The next word starts after the separating space. For example, "Hi" and "you" give
            // "Hi you " with Hi [0,1] and you [3,5].
            currentPosition = endPosition + 1;

            // inclusive character range of the word in the joined text
            rangeToOcrWord.put(Range.of(startPosition, endPosition - 1), word);
        }

        return new OcrToTextResult(textBuilder.toString(), rangeToOcrWord);
    }
}

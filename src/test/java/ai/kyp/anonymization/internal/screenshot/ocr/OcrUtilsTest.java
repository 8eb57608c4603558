/*
 * Checks how OCR words become one text with a range per word. Words are joined with a trailing
 * space, ranges are inclusive, and words with empty or null text are skipped without a separator.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.kyp.anonymization.external.screenshot.BoundingBox;
import ai.kyp.anonymization.external.screenshot.OcrWord;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;
import org.junit.jupiter.api.Test;

class OcrUtilsTest {

    private static OcrWord word(String text) {
        return new OcrWord() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public BoundingBox getBoundingBox() {
                return new BoundingBox(0, 0, 1, 1);
            }
        };
    }

    @Test
    void wordsAreJoinedWithInclusiveRangesAndEmptyWordsSkipped() {
        // "ab" gets 0 to 1, the space takes 2, and "cde" gets 3 to 5; the empty and null words
        // leave no trace, giving "ab cde ".
        var result = OcrUtils.createTextAndMapping(Arrays.asList(word("ab"), word(""), word(null), word("cde")));

        assertEquals("ab cde ", result.getText());
        Map<Range<Integer>, String> ranges = result.getRangeOcrWordMap().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getText()));
        assertEquals(Map.of(Range.of(0, 1), "ab", Range.of(3, 5), "cde"), ranges);
        // With no words at all, the text is empty.
        assertEquals("", OcrUtils.createTextAndMapping(List.of()).getText());
    }
}

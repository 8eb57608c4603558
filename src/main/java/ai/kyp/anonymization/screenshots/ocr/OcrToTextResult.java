/*
 * Holds a text string paired with a map from integer ranges to OCR words; Lombok generates getters
 * for both final fields.
 */
package ai.kyp.anonymization.screenshots.ocr;

import ai.kyp.anonymization.external.screenshot.OcrWord;

import java.util.Map;

import lombok.Getter;

import org.apache.commons.lang3.Range;

@Getter
public class OcrToTextResult
{
    private final String text;
    private final Map<Range<Integer>, OcrWord> rangeOcrWordMap;

    public OcrToTextResult(String text, Map<Range<Integer>, OcrWord> rangeOcrWordMap)
    {
        this.text = text;
        // The map is kept as passed, not copied.
        this.rangeOcrWordMap = rangeOcrWordMap;
    }
}

/*
 * Holds the joined OCR text and a map from each word's inclusive character range in that text to
 * the word. It is filled by OcrUtils.createTextAndMapping and read when mapping text regions back
 * to word boxes.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import ai.kyp.anonymization.external.screenshot.OcrWord;

import java.util.Map;

import lombok.Getter;

import org.apache.commons.lang3.Range;

@Getter
public class OcrToTextResult {
    private final String text;
    private final Map<Range<Integer>, OcrWord> rangeOcrWordMap;


    public OcrToTextResult(String text, Map<Range<Integer>, OcrWord> rangeOcrWordMap) {
        this.text = text;
        this.rangeOcrWordMap = rangeOcrWordMap;
    }
}

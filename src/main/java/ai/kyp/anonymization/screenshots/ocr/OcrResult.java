/*
 * Carries OCR words alongside a possibly null error.
 */
package ai.kyp.anonymization.screenshots.ocr;

import ai.kyp.anonymization.external.output.AnonymizationError;
import ai.kyp.anonymization.external.screenshot.OcrWord;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class OcrResult {
    private List<OcrWord> ocrWords;
    private AnonymizationError error;

    /**
     * Only the error's presence is checked; a result may still hold words when this returns true.
     */
    public boolean hasError() {
        return error != null;
    }
}

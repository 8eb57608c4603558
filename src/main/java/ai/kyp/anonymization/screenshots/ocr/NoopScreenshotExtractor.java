/*
 * Extractor that yields no OCR words and no error, so hasError is false, plus an empty Base64
 * screenshot string.
 */
package ai.kyp.anonymization.screenshots.ocr;

import java.util.Collections;

public class NoopScreenshotExtractor implements ScreenshotExtractor {
    @Override
    public OcrResult getResult() {
        return new OcrResult(Collections.emptyList(), null);
    }

    @Override
    public String getScreenshotContentBase64() {
        return "";
    }
}

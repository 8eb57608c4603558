/*
 * Extractor that supplies no data, for cases where there is no screenshot to read.
 */
package ai.kyp.anonymization.internal.screenshot.ocr;

import ai.kyp.anonymization.external.screenshot.OcrResult;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;

import java.util.Collections;

public class NoopScreenshotExtractor implements ScreenshotExtractor {

    @Override
    public OcrResult getResult() {
        // The OCR result has an empty list and null, and the screenshot content is an empty
        // string.
        return new OcrResult(Collections.emptyList(), null);
    }

    @Override
    public String getScreenshotContentBase64() {
        return "";
    }
}

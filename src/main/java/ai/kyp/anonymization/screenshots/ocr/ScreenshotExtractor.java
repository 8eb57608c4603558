/*
 * Supplies an OCR result and the screenshot content as Base64 text.
 */
package ai.kyp.anonymization.screenshots.ocr;

public interface ScreenshotExtractor
{
    OcrResult getResult();
    String getScreenshotContentBase64();
}

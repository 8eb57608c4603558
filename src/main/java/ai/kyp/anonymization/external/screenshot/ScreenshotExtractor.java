package ai.kyp.anonymization.external.screenshot;

/**
 * Optional OCR route.
 * <p>
 * Provides the OCR result and the screenshot content of an entity to the anonymization.
 * </p>
 */
// CHECKSTYLE.OFF: InterfaceIsType
public interface ScreenshotExtractor {
// CHECKSTYLE.ON: InterfaceIsType

    /**
     * Get the OCR result (implemented by your OCR integration).
     *
     * @return OCR result with all necessary OCR content
     * @see #getScreenshotContentBase64()
     */
    OcrResult getResult();

    /**
     * Get the actual screenshot base 64 encoded.
     *
     * @return base 64 encoded screenshot content
     * @see #getResult()
     */
    String getScreenshotContentBase64();
}

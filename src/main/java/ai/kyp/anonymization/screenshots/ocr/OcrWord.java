package ai.kyp.anonymization.screenshots.ocr;

/**
 * A recognized word and its box in the screenshot.
 */
public interface OcrWord {
	String getText();

	BoundingBox getBoundingBox();
}

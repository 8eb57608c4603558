/*
 * Describes one recognized word: its text and its box in the image.
 */
package ai.kyp.anonymization.external.screenshot;

public interface OcrWord {
	String getText();

	BoundingBox getBoundingBox();
}

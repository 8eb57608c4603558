package ai.kyp.anonymization.external;

import static ai.kyp.anonymization.support.RenderedScreenshot.decode;
import static ai.kyp.anonymization.support.RenderedScreenshot.blackShare;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.kyp.anonymization.external.configuration.AnonymizerSetup;
import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.enums.FieldToAnonymize;
import ai.kyp.anonymization.external.output.AnonymizationError;
import ai.kyp.anonymization.support.RenderedScreenshot;
import ai.kyp.anonymization.support.TestRule;
import ai.kyp.anonymization.support.Ticket;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The OCR route: the caller's OCR words decide which boxes of the screenshot are blacked out.
 */
class ScreenshotAnonymizationTest {

    private static Ticket anonymize(RenderedScreenshot screenshot, Map<FieldToAnonymize, AnonymizationError> errors) {
        var rule = TestRule.builder().regex("secret\\w*").scopes(List.of(AnonymizationScope.SCREENSHOTS)).build();
        var service = AnonymizerSetup.<Ticket>createAnonymizer(config -> config
                .fieldMapper(Ticket.mapper())
                .rulesProvider(ticket -> List.of(rule))
                .screenshotExtractorFactory(ticket -> screenshot));
        var result = service.anonymize(new Ticket("title", List.of(), Map.of(), screenshot.getScreenshotContentBase64()));
        errors.putAll(result.getErrors());
        return result.getAnonymizedEntity();
    }

    @Test
    void matchedWordsAreBlackedOutAndOthersKept() throws Exception {
        var screenshot = new RenderedScreenshot("png", null, "Hello", "SECRETS", "world");

        var masked = decode(anonymize(screenshot, new HashMap<>()).getScreenshot());

        assertTrue(blackShare(masked, screenshot.box(1)) > 0.9);
        assertTrue(blackShare(masked, screenshot.box(0)) < 0.05);
        assertTrue(blackShare(masked, screenshot.box(2)) < 0.05);
    }

    @Test
    void jpegScreenshotComesBackMaskedAsJpeg() throws Exception {
        var screenshot = new RenderedScreenshot("jpeg", null, "Hello", "SECRETS");

        String masked = anonymize(screenshot, new HashMap<>()).getScreenshot();

        var reader = ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(masked)))).next();
        assertEquals("JPEG", reader.getFormatName().toUpperCase());
        assertTrue(blackShare(decode(masked), screenshot.box(1)) > 0.9);
        assertTrue(blackShare(decode(masked), screenshot.box(0)) < 0.05);
    }

    @Test
    void ocrErrorIsReportedAndTheImageLeftUntouched() {
        var error = new AnonymizationError("OCR failed");
        var screenshot = new RenderedScreenshot("png", error, "SECRETS");
        Map<FieldToAnonymize, AnonymizationError> errors = new HashMap<>();

        var ticket = anonymize(screenshot, errors);

        assertEquals(Map.of(FieldToAnonymize.SCREENSHOT, error), errors);
        assertSame(screenshot.getScreenshotContentBase64(), ticket.getScreenshot());
    }
}

/*
 * Runs the HTTP screenshot route against an image-redaction service that runs as a separate Java
 * process on a free local port. The process starts once before all tests and stops after them, and
 * each service talks to it through HttpScreenshotAnonymizationClient. One test checks that only
 * the matched word's box is darkened. The other checks that a payload the service rejects reaches
 * the caller as an AnonymizationException carrying the HTTP status.
 */
package ai.kyp.anonymization.screenshots.presidio;

import static ai.kyp.anonymization.support.RenderedScreenshot.blackShare;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.kyp.anonymization.external.AnonymizationService;
import ai.kyp.anonymization.external.configuration.AnonymizerSetup;
import ai.kyp.anonymization.external.enums.AnonymizationScope;
import ai.kyp.anonymization.external.output.AnonymizationException;
import ai.kyp.anonymization.external.screenshot.ScreenshotExtractor;
import ai.kyp.anonymization.internal.util.ImageUtils;
import ai.kyp.anonymization.support.RenderedScreenshot;
import ai.kyp.anonymization.support.TestRule;
import ai.kyp.anonymization.support.Ticket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.http.HttpClient;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HTTP route, against the stand-in image-redaction service of stubs/ on a free localhost port.
 */
class HttpScreenshotAnonymizationClientTest {
    private static Process stub;
    private static String url;

    @BeforeAll
    static void startStub() throws Exception {
        // Binding port 0 makes the system pick a free port; the socket is closed again so the
        // child process can bind it.
        int port;
        try (var socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Uses the running JVM's own java binary and classpath to launch the service's source
        // file, passing the port. Its stderr is inherited so startup failures show in the test
        // output.
        stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "stubs/ImageRedactionService.java", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        // The stand-in prints one line once it listens.
        assertTrue(new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine().contains("listening"));
        // Requests go to the root path of the chosen port.
        url = "http://localhost:" + port + "/";
    }

    @AfterAll
    static void stopStub() {
        // Ends the child process so it does not outlive the test run.
        stub.destroy();
    }

    private static AnonymizationService<Ticket> anonymizer(ScreenshotExtractor screenshot) {
        var rule = TestRule.builder().regex("SECRET\\w*").scopes(List.of(AnonymizationScope.SCREENSHOTS)).build();
        return AnonymizerSetup.<Ticket>createAnonymizer(config -> config
                .fieldMapper(Ticket.mapper())
                .rulesProvider(ticket -> List.of(rule))
                .screenshotExtractorFactory(ticket -> screenshot)
                .screenshotAnonymizationClient(new HttpScreenshotAnonymizationClient(HttpClient.newHttpClient(), url)));
    }

    @Test
    void serviceBlacksOutTheMatchedWord() {
        var screenshot = new RenderedScreenshot("png", null, "Hello", "SECRETS", "world");

        var result = anonymizer(screenshot).anonymize(new Ticket("title", List.of(), Map.of(), screenshot.getScreenshotContentBase64()));

        var masked = ImageUtils.base64ToImage(result.getAnonymizedEntity().getScreenshot()).getBufferedImage();
        // The matched box only has to be over 40% black here, while the other words stay under 5%.
        assertTrue(blackShare(masked, screenshot.box(1)) > 0.4);
        assertTrue(blackShare(masked, screenshot.box(0)) < 0.05);
        assertTrue(blackShare(masked, screenshot.box(2)) < 0.05);
    }

    @Test
    void serviceRefusalReachesTheCaller() {
        ScreenshotExtractor notAnImage = new ScreenshotExtractor() {
            @Override
            public ai.kyp.anonymization.external.screenshot.OcrResult getResult() {
                // No OCR result is given, so only the base64 content matters for this route.
                return null;
            }

            @Override
            public String getScreenshotContentBase64() {
                // This base64 string does not hold an image, and the service answers it with
                // status 400.
                return "bm90IGFuIGltYWdl";
            }
        };

        // The ticket has only a title; the screenshot comes solely from the extractor, and the
        // request fails.
        var exception = assertThrows(AnonymizationException.class, () -> anonymizer(notAnImage).anonymize(new Ticket("title")));

        // The exception message carries the service's HTTP status.
        assertTrue(exception.getMessage().contains("Status: 400"), exception.getMessage());
    }
}

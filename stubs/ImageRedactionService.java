/*
 * Stand-in for the HTTP image-redaction service that HttpScreenshotAnonymizationClient posts to,
 * which can't be had here. It takes POST JSON {uuid, regexes, image} (image in base64), reads the
 * image's words with Debian's tesseract-ocr ("tesseract IMAGE - tsv"), covers every word in which
 * one of the regexes finds a match with a filled black box, and answers 200 with JSON
 * {uuid, anonymizedImage} (base64, in the image's own format). A body that is not JSON, or an image
 * that can't be decoded, gets 400 with a short message. It listens on localhost, on the given port.
 *
 * Start (JDK 21+, after mvn dependency:build-classpath -Dmdep.outputFile=target/classpath.txt):
 *   "$JAVA_HOME/bin/java" -cp "$(cat target/classpath.txt)" stubs/ImageRedactionService.java PORT
 */

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageRedactionService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ImageRedactionService::handle);
        server.start();
        System.out.println("Image redaction stand-in listening on localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            JsonNode request;
            byte[] imageBytes;
            BufferedImage image;
            String format;
            List<Pattern> regexes = new ArrayList<>();
            try {
                request = MAPPER.readTree(exchange.getRequestBody());
                request.path("regexes").forEach(regex -> regexes.add(Pattern.compile(regex.asText())));
                imageBytes = Base64.getDecoder().decode(request.path("image").asText());
                ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(imageBytes));
                Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
                if (!readers.hasNext()) {
                    throw new IllegalArgumentException("image can't be decoded");
                }
                ImageReader reader = readers.next();
                reader.setInput(input);
                image = reader.read(0);
                format = reader.getFormatName();
            } catch (JsonProcessingException e) {
                respond(exchange, 400, "Bad request: body is not JSON");
                return;
            } catch (IOException | IllegalArgumentException e) {
                respond(exchange, 400, "Bad request: " + e.getMessage());
                return;
            }

            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.BLACK);
            for (String[] word : recognizeWords(imageBytes)) {
                String text = word[11];
                if (regexes.stream().anyMatch(regex -> regex.matcher(text).find())) {
                    graphics.fillRect(Integer.parseInt(word[6]), Integer.parseInt(word[7]),
                            Integer.parseInt(word[8]), Integer.parseInt(word[9]));
                }
            }
            graphics.dispose();

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (!ImageIO.write(image, format, output)) {
                respond(exchange, 500, "No writer for image format " + format);
                return;
            }
            ObjectNode response = MAPPER.createObjectNode();
            response.set("uuid", request.get("uuid"));
            response.put("anonymizedImage", Base64.getEncoder().encodeToString(output.toByteArray()));
            respond(exchange, 200, MAPPER.writeValueAsString(response));
        }
    }

    /**
     * Rows of tesseract's TSV output at word level (level 5): left, top, width and height are
     * columns 6 to 9, the word's text is column 11.
     */
    private static List<String[]> recognizeWords(byte[] imageBytes) throws IOException {
        Path imageFile = Files.createTempFile("redaction", ".img");
        try {
            Files.write(imageFile, imageBytes);
            Process tesseract = new ProcessBuilder("tesseract", imageFile.toString(), "-", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String tsv = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            tesseract.waitFor();
            return tsv.lines()
                    .map(line -> line.split("\t"))
                    .filter(columns -> columns.length >= 12 && columns[0].equals("5") && !columns[11].isBlank())
                    .toList();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(imageFile);
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}

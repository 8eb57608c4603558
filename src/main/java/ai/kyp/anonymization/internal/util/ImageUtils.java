/*
 * Converts between images and Base64 strings: base64ToImage decodes the bytes, picks the first
 * ImageIO reader that recognises them and keeps that reader's format name with the image, and
 * imageToBase64 hands the stored name back to ImageIO as the output format.
 */
package ai.kyp.anonymization.internal.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import lombok.SneakyThrows;

public class ImageUtils {

  @SneakyThrows
  public static String imageToBase64(TypedImage typedImage) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The mimeType field is used as an ImageIO format name, such as the one base64ToImage stored.
    ImageIO.write(typedImage.getBufferedImage(), typedImage.getMimeType(), baos);

    byte[] bytes = baos.toByteArray();
    return Base64.getEncoder().encodeToString(bytes);
  }

  @SneakyThrows
  public static TypedImage base64ToImage(String encodedImage) {
    // Invalid Base64 makes the decoder throw IllegalArgumentException before any stream opens.
    ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getDecoder().decode(encodedImage));
    // The stream is closed and the reader disposed whether or not the decode succeeds.
    try (ImageInputStream iis = ImageIO.createImageInputStream(bais)) {
      Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
      if (!readers.hasNext()) {
        throw new IllegalArgumentException("Unsupported image format");
      }
      ImageReader reader = readers.next();
      String formatName = reader.getFormatName();
      try {
        reader.setInput(iis);
        // Only the first image, index 0, is read.
        BufferedImage bufferedImage = reader.read(0);

        return new TypedImage(bufferedImage, formatName);
      } finally {
        reader.dispose();
      }
    }
  }
}

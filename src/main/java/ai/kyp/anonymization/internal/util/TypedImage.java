/*
 * Value holding a decoded image with its ImageIO format name.
 */
package ai.kyp.anonymization.internal.util;

import java.awt.image.BufferedImage;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class TypedImage {
  
  BufferedImage bufferedImage;
  String mimeType;
}

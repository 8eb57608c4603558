/*
 * Mutable Lombok bean pairing a UUID with an anonymized image string; it can be created empty,
 * with both fields, or through a builder.
 */
package ai.kyp.anonymization.screenshots.presidio;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class ScreenshotAnonymizationResponse {
  UUID uuid;
  String anonymizedImage;
}

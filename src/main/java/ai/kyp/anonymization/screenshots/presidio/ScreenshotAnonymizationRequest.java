/*
 * Immutable request, built through a Lombok builder, pairing a UUID with regex strings and an
 * image string.
 */
package ai.kyp.anonymization.screenshots.presidio;

import java.util.List;
import java.util.UUID;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ScreenshotAnonymizationRequest {
  UUID uuid;
  List<String> regexes;
  String image;
}

package ai.kyp.anonymization.internal.util;

import lombok.NoArgsConstructor;

/**
 * These metrics are no real metrics but metric names. They are used to identify the time a
 * specific anonymization takes.
 * 
 */
@NoArgsConstructor(access = lombok.AccessLevel.PRIVATE)
public class AnonymizationMetrics {
  /**
   * Names only; they label the measured duration of one anonymization run, text or image.
   */
  public static final String TEXT_ANONYMIZATION_TIME = "text_anonymization_time";
  public static final String IMAGE_ANONYMIZATION_TIME = "image_anonymization_time";
}

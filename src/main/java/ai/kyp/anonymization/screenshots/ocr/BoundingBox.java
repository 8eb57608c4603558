/*
 * Mutable box of double coordinates that Jackson builds through the annotated constructor from the
 * left, top, width and height properties.
 */
package ai.kyp.anonymization.screenshots.ocr;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

public class BoundingBox {
  @Getter @Setter private double top;
  @Getter @Setter private double left;
  @Getter @Setter private double width;
  @Getter @Setter private double height;

  /**
   * Parameters run left, top, width, height, unlike the field order, so positional callers must
   * follow this order.
   */
  @JsonCreator
  public BoundingBox(@JsonProperty("left") double left, @JsonProperty("top") double top,
      @JsonProperty("width") double width, @JsonProperty("height") double height) {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }
}

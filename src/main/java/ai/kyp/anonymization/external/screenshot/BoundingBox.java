package ai.kyp.anonymization.external.screenshot;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Bounding box describing rectangular coordinates of content.
 */
// CHECKSTYLE.OFF: DesignForExtension
@Data
public class BoundingBox {
    /**
     * Fields are declared top before left, but the JSON creator takes left first; callers must
     * pass arguments in constructor order, not field order.
     */
    private double top;
    private double left;
    private double width;
    private double height;

    /**
     * Factory constructor to create a BoundingBox from coordinates.
     *
     * @param left coordinate to start from horizontally
     * @param top coordinate to start from vertically
     * @param width width of bounding box
     * @param height height of bounding box
     */
    @JsonCreator
    public BoundingBox(@JsonProperty("left") double left, @JsonProperty("top") double top, @JsonProperty("width") double width,
            @JsonProperty("height") double height) {
        // All four values are stored as given, so negative or zero width and height are accepted
        // unchanged.
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}

/*
 * Maps a masking region to the strategy that masks its text.
 */
package ai.kyp.anonymization.internal.masking;

public interface MaskingStrategyFactory {
    TokenMaskingStrategy getMaskingStrategy(MaskingRegion region);
}

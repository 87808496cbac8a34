package com.obrito.plugin;

/**
 * ASCII encodation: one step of DigitPairEncoder (digit pairs, single characters, latches).
 */
public final class AsciiEncoder implements ModeEncoder {

    private final DigitPairEncoder steps = new DigitPairEncoder();

    @Override
    public int getEncodingMode() {
        return steps.getModeId();
    }

    @Override
    public void encode(EncodingState state) {
        steps.onResult(state);
    }
}

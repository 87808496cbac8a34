package com.obrito.plugin;

/**
 * One Data Matrix encodation mode of TextCompactor: 0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT,
 * 5 Base 256. encode writes codewords from the state's position until the input ends or it asks
 * (setMode) for another mode.
 */
public interface ModeEncoder {

    int getEncodingMode();

    void encode(EncodingState state);
}

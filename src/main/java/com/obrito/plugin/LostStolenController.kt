package com.obrito.plugin

/**
 * The "report lost or stolen card" entry screen under the name the More menu and the verification
 * flow start it by; LostStolenControl does the work.
 */
internal class LostStolenController(sypi: SypiContext) : LostStolenControl(sypi)

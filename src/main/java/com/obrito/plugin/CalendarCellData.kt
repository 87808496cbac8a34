/*
 * Holds what one calendar cell needs to draw: its date, state, texts, markers and styling; only
 * cellType can change after creation.
 */
package com.obrito.plugin

import java.util.Date

internal data class CalendarCellData(
        val date: Date?,
        var cellType: CalendarCellView.CellState,
        val headerText: String = "",
        val primaryText: String = "",
        val hasEvent: Boolean = false,
        val isDueDate: Boolean = false,
        val isCurrentDay: Boolean = false,
        val styling: PaletteStyler?
) {
}

package com.intellij.dataWrangler.jupyterPython.ds.actions

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Table settings carried in a modifier chain and read by [TableLayout]; a later setting overrides an earlier one.
 */
private class TableSettings(val columnWeights: DoubleArray? = null, val tableBorder: Dp? = null, val interCellSpacing: Dp? = null) : Modifier.Element

fun Modifier.columnWeights(weights: DoubleArray): Modifier = then(TableSettings(columnWeights = weights))

fun Modifier.tableBorder(width: Dp): Modifier = then(TableSettings(tableBorder = width))

fun Modifier.interCellSpacing(spacing: Dp): Modifier = then(TableSettings(interCellSpacing = spacing))

/**
 * Places the items of [content] in rows of [columns] cells, filled row by row. Each column's width is its share of the
 * width by the weights of [modifier] (equal without them), with its spacing between the cells and its border around
 * the table.
 */
@Composable
fun TableLayout(columns: Int, modifier: Modifier, content: @Composable () -> Unit) {
  val settings = modifier.foldIn(TableSettings()) { settings, element ->
    if (element !is TableSettings) settings
    else TableSettings(element.columnWeights ?: settings.columnWeights, element.tableBorder ?: settings.tableBorder,
                       element.interCellSpacing ?: settings.interCellSpacing)
  }
  val weights = settings.columnWeights ?: DoubleArray(columns) { 1.0 }
  val border = settings.tableBorder ?: 0.dp
  Layout(content, modifier.border(border, Color.Gray).padding(border)) { measurables, constraints ->
    val spacing = (settings.interCellSpacing ?: 0.dp).roundToPx()
    val widths = weights.map { ((constraints.maxWidth - spacing * (columns - 1)) * it / weights.sum()).toInt() }
    val rows = measurables.chunked(columns).map { row -> row.mapIndexed { i, cell -> cell.measure(Constraints.fixedWidth(widths[i])) } }
    val heights = rows.map { row -> row.maxOf { it.height } }
    layout(constraints.maxWidth, heights.sum() + spacing * (rows.size - 1).coerceAtLeast(0)) {
      var y = 0
      rows.forEachIndexed { r, row ->
        var x = 0
        row.forEachIndexed { i, cell ->
          cell.place(x, y)
          x += widths[i] + spacing
        }
        y += heights[r] + spacing
      }
    }
  }
}

// Stand-in for Jewel's divider style: a 1 dp grey line.
package org.jetbrains.jewel.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme

class DividerMetrics(val thickness: Dp)

class DividerStyle(val color: Color, val metrics: DividerMetrics)

val JewelTheme.Companion.dividerStyle get() = DividerStyle(Color.Gray, DividerMetrics(1.dp))

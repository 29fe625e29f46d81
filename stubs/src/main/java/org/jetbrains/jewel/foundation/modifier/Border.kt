// Stand-in for Jewel's border modifier: a plain border, always drawn inside the bounds.
package org.jetbrains.jewel.foundation.modifier

import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.jetbrains.jewel.foundation.Stroke

fun Modifier.border(alignment: Stroke.Alignment, width: Dp, color: Color): Modifier = border(width, color)

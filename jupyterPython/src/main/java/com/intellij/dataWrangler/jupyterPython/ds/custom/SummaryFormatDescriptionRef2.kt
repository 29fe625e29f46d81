/*
 * Invoking this composable draws the summary format description from CustomOperationEditor.
 */
package com.intellij.dataWrangler.jupyterPython.ds.custom

import androidx.compose.runtime.Composable

class SummaryFormatDescriptionRef2 {
  @Composable
  operator fun invoke() {
    CustomOperationEditor.SummaryFormatDescription()
  }
}

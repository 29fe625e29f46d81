/*
 * Composable wrapper that renders the editor's summary format description when invoked.
 */
package com.intellij.dataWrangler.jupyterPython.ds.custom

import androidx.compose.runtime.Composable

class SummaryFormatDescriptionRef1 {
  @Composable
  operator fun invoke() {
    CustomOperationEditor.SummaryFormatDescription()
  }
}

package com.intellij.dataWrangler.jupyterPython.ds.custom

import androidx.compose.ui.focus.FocusRequester

// Consumes a pending focus request for the argument and moves focus to its field.
internal suspend fun argumentOptionsFocusEffect(arg: CustomOperationEditor.ArgUiState, focusRequester: FocusRequester) {
  if (arg.requestFocus.value) {
    // Cleared before requesting focus so the request is consumed once and later runs of this
    // effect do not steal focus again.
    arg.requestFocus.value = false
    focusRequester.requestFocus()
  }
}

// Stand-ins for Jewel's components, in plain Compose: text, text field, dropdown, icon button and scrolling container.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits.SingleLine
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.icons.IconKey

@Composable
fun Text(text: String, modifier: Modifier = Modifier, fontWeight: FontWeight? = null) =
  BasicText(text, modifier, TextStyle(fontWeight = fontWeight))

@Composable
fun TextField(state: TextFieldState, modifier: Modifier = Modifier, undecorated: Boolean = false, placeholder: @Composable (() -> Unit)? = null) =
  BasicTextField(state, if (undecorated) modifier else modifier.border(1.dp, Color.Gray).padding(4.dp), lineLimits = SingleLine, decorator = { field ->
    Box {
      if (state.text.isEmpty() && placeholder != null) Box(Modifier.alpha(0.5f)) { placeholder() }
      field()
    }
  })

class MenuScope {
  val items = mutableListOf<Triple<Boolean, () -> Unit, @Composable () -> Unit>>()

  fun selectableItem(selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    items += Triple(selected, onClick, content)
  }
}

/** Shows [content]; a click opens the menu's items below it, the selected one highlighted. */
@Composable
fun Dropdown(modifier: Modifier = Modifier, menuContent: MenuScope.() -> Unit, content: @Composable () -> Unit) {
  var open by remember { mutableStateOf(false) }
  Column(modifier) {
    Box(Modifier.border(1.dp, Color.Gray).clickable { open = !open }.padding(4.dp)) { content() }
    // The items are laid out inline in the column, moving what follows, not in a popup over the
    // content as in Jewel.
    if (open) for ((selected, onClick, item) in MenuScope().apply(menuContent).items) {
      Box(Modifier.background(if (selected) Color(0xFFCCE0FF) else Color.White).clickable { onClick(); open = false }.padding(4.dp)) { item() }
    }
  }
}

/** A blue button with its key's word, darker while pressed; a click leaves the focus where it is. */
@Composable
fun IconActionButton(key: IconKey, contentDescription: String?, onClick: () -> Unit) {
  val interactions = remember { MutableInteractionSource() }
  val pressed by interactions.collectIsPressedAsState()
  // The key's word stands in for the icon and contentDescription is ignored, whereas Jewel draws
  // the icon with that description.
  BasicText(key.word, Modifier.padding(2.dp).background(if (pressed) Color(0xFF1F4E9A) else Color(0xFF3574F0))
    .focusProperties { canFocus = false }.clickable(interactions, null, onClick = onClick).padding(8.dp, 2.dp), TextStyle(Color.White))
}

/**
 * No scrollbar is drawn, unlike Jewel's container.
 */
@Composable
fun VerticallyScrollableContainer(modifier: Modifier = Modifier, content: @Composable () -> Unit) =
  Box(modifier.verticalScroll(rememberScrollState())) { content() }

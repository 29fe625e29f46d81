/*
 * Builds a Compose dialog that edits one custom operation's description: its function name,
 * display texts, group and a table of arguments. showEditorDialog turns a FunctionInfo into a tree
 * of snapshot-backed UiState objects, leaving out its first argument, then shows that state in a
 * modal DialogBuilder panel. On OK it reads the same state objects back into a new FunctionInfo
 * and puts the held-back first argument back in front. The argument table tracks focus per row
 * through two flags: focused is written by the row's fields, and requestFocus is set by the add
 * and remove buttons to pick which row should take focus next.
 */
package com.intellij.dataWrangler.jupyterPython.ds.custom

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.intellij.dataWrangler.jupyterPython.DataWranglerJupyterPyBundle
import com.intellij.dataWrangler.jupyterPython.ds.actions.TableLayout
import com.intellij.dataWrangler.jupyterPython.ds.actions.columnWeights
import com.intellij.dataWrangler.jupyterPython.ds.actions.interCellSpacing
import com.intellij.dataWrangler.jupyterPython.ds.actions.tableBorder
import com.intellij.dataWrangler.jupyterPython.operations.custom.JupyterCustomCommandInfo
import com.intellij.dataWrangler.operations.CommandFactoryGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.JBUI

import org.jetbrains.jewel.bridge.JewelComposePanel
import org.jetbrains.jewel.foundation.Stroke
import org.jetbrains.jewel.foundation.modifier.border
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Dropdown
import org.jetbrains.jewel.ui.component.IconActionButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TextField
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer
import org.jetbrains.jewel.ui.icons.AllIconsKeys
import org.jetbrains.jewel.ui.theme.dividerStyle

object CustomOperationEditor {

    /**
     * Root state handed to the editor composable. It is created outside composition in
     * showEditorDialog, so it outlives the dialog and can still be read after show() returns.
     */
    @Stable
    private class UiState(
        val operation: OpUiState = OpUiState(),
        val args: SnapshotStateList<ArgUiState> = mutableStateListOf(),
    )


    /**
     * Editable operation fields. Each text is a TextFieldState the fields write into directly, and
     * the group is a MutableState so the dropdown label recomposes on change.
     */
    @Stable
    private class OpUiState(
        val functionName: TextFieldState = TextFieldState(),
        val name: TextFieldState = TextFieldState(),
        val description: TextFieldState = TextFieldState(),
        val group: MutableState<CommandFactoryGroup> = mutableStateOf(CommandFactoryGroup.OTHERS),
        val label: TextFieldState = TextFieldState(),
        val details: TextFieldState = TextFieldState(),
    )


    /**
     * One argument row. focused is true while any of the row's four fields holds focus.
     * requestFocus marks the row that should take focus, and the row's LaunchedEffect watches it.
     */
    @Stable
    internal class ArgUiState(
        val argumentName: TextFieldState = TextFieldState(),
        val name: TextFieldState = TextFieldState(),
        val type: TextFieldState = TextFieldState(),
        val defValue: TextFieldState = TextFieldState(),
        val focused: MutableState<Boolean> = mutableStateOf(false),
        val requestFocus: MutableState<Boolean> = mutableStateOf(false),
    )


    /**
     * Sets requestFocus before the row is added, so its LaunchedEffect sees true on first
     * composition.
     */
    private fun SnapshotStateList<ArgUiState>.addNew() {
        val newArg = ArgUiState()
        newArg.requestFocus.value = true
        add(newArg)
    }

    /**
     * Picks the row that keeps focus after the focused rows are removed. Walking back from the
     * end, prev holds the nearest unfocused row after the focused one: for [A, B(focused), C, D]
     * it returns C. If the focused row is last, the second loop goes on backward and returns the
     * nearest unfocused row before it: [A, B, C(focused)] gives B. With no focused row, the first
     * loop uses up the iterator and the result is null. Focused rows are skipped by both loops.
     */
    private fun SnapshotStateList<ArgUiState>.nextFocusTarget(): ArgUiState? {
        val iterator = this.listIterator(this.size)
        var prev: ArgUiState? = null
        while(iterator.hasPrevious()){
            val v = iterator.previous()
            if(!v.focused.value) {
                prev = v
            }
            else {
                return prev ?: break
            }
        }
        while(iterator.hasPrevious()){
            val v = iterator.previous()
            if(!v.focused.value) return v
        }
        return null
    }

    /**
     * The target is picked and flagged before removeIf runs, because nextFocusTarget needs the
     * focused flags of the rows that are about to be removed.
     */
    private fun SnapshotStateList<ArgUiState>.removeSelected() {
        nextFocusTarget()?.requestFocus?.value = true
        removeIf { it.focused.value }
    }

    /**
     * Stacks the operation fields above the argument table, with 10dp of padding and spacing.
     */
    @Composable
    private fun CustomOperationEditor(
        state: UiState,
        modifier: Modifier = Modifier,
    ) {
        Column(
            modifier = modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            OperationOptions(state.operation)
            OperationArguments(state.args)
        }
    }


    /**
     * Argument section: a title, then the add/remove toolbar, then a scrollable four-column table
     * with one header row and one row per argument.
     */
    @Composable
    private fun OperationArguments(args: SnapshotStateList<ArgUiState>) {
        Text(DataWranglerJupyterPyBundle.message("label.arguments"))
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ArgumentsToolbar(args)

            VerticallyScrollableContainer(
                modifier = Modifier.fillMaxWidth()
            ) {

                val weights = doubleArrayOf(1.1, 1.1, 1.1, 1.1)
                Modifier
                    .columnWeights(weights)
                    .tableBorder(1.dp)
                    .interCellSpacing(1.dp)
                    .let {
                        // The four header labels come first so they fill the first row of the four
                        // columns. Each argument then adds four fields.
                        TableLayout(4, it) {

                            ColumnLabel(DataWranglerJupyterPyBundle.message("label.argument.name"))
                            ColumnLabel(DataWranglerJupyterPyBundle.message("label.display.name"))
                            ColumnLabel(DataWranglerJupyterPyBundle.message("label.type"))
                            ColumnLabel(DataWranglerJupyterPyBundle.message("label.default.value"))


                            for (arg in args) {
                                // Keys each row by its ArgUiState object, so a row's remembered
                                // FocusRequester and effect stay with the same argument when rows
                                // before it are removed.
                                key(arg) {
                                    ArgumentOptions(arg)
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Toolbar row with a divider-coloured border drawn inside its bounds.
     */
    @Composable
    private fun ArgumentsToolbar(args: SnapshotStateList<ArgUiState>) {
        Modifier.fillMaxWidth()
            .border(
                alignment = Stroke.Alignment.Inside,
                width = JewelTheme.dividerStyle.metrics.thickness,
                color = JewelTheme.dividerStyle.color
            )
            .let {
                Row(
                    modifier = it,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    IconActionButton(
                        AllIconsKeys.General.Add,
                        DataWranglerJupyterPyBundle.message("label.add.argument"),
                        onClick = { args.addNew() }
                    )

                    // Removes every row whose focused flag is set, and first hands focus to a
                    // neighbouring row.
                    IconActionButton(
                        AllIconsKeys.General.Remove,
                        DataWranglerJupyterPyBundle.message("label.remove.argument"),
                        onClick = { args.removeSelected() }
                    )
                }
            }
    }

    @Composable
    private fun ColumnLabel(text: String) {
        Text(text, Modifier.padding(10.dp), fontWeight = FontWeight.Bold)
    }

    /**
     * One table row of four undecorated fields. One modifier with onFocusChanged is shared by all
     * four fields, so focusing any of them marks the whole row as focused. The FocusRequester is
     * attached only to the argument-name field, so that field is the one a focus request targets.
     * The effect is keyed on the requestFocus value and restarts each time the flag changes.
     */
    @Composable
    private fun ArgumentOptions(arg: ArgUiState) {
        val focusRequester: FocusRequester = remember { FocusRequester() }

        Modifier
            .padding(horizontal = 10.dp, vertical = 5.dp)
            .onFocusChanged { arg.focused.value = it.hasFocus }
            .let {
                TableTextField(arg.argumentName, it.focusRequester(focusRequester))
                TableTextField(arg.name, it)
                TableTextField(arg.type, it)
                TableTextField(arg.defValue, it)
            }

        // Moves focus to this row once it has been asked for
        LaunchedEffect(arg.requestFocus.value) {
            argumentOptionsFocusEffect(arg, focusRequester)
        }
    }

    /**
     * Borderless text field, so the table's own border and spacing form the grid.
     */
    @Composable
    private fun TableTextField(
        textFieldState: TextFieldState,
        modifier: Modifier,
    ) = TextField(textFieldState, modifier, undecorated = true)

    /**
     * Two-column form in which every label is followed by its input, so each pair fills one row.
     */
    @Composable
    private fun OperationOptions(operation: OpUiState) {
        val weights = doubleArrayOf(1.0, 1.1)
        Modifier
            .interCellSpacing(10.dp)
            .columnWeights(weights)
            .let {
                TableLayout(2, it) {
                    Text(DataWranglerJupyterPyBundle.message("label.function.name"))
                    TextField(operation.functionName)


                    Text(DataWranglerJupyterPyBundle.message("label.operation.name"))
                    TextField(operation.name)


                    Text(DataWranglerJupyterPyBundle.message("label.description"))
                    TextField(operation.description)


                    Text(DataWranglerJupyterPyBundle.message("label.group"))
                    // Lists every CommandFactoryGroup entry and marks the current one as selected.
                    // Clicking an entry writes it into the group state, and the closed dropdown
                    // shows that group's displayName.
                    Dropdown(
                        modifier = Modifier,
                        menuContent = {
                            for (group in CommandFactoryGroup.entries) {
                                selectableItem(
                                    selected = group == operation.group.value,
                                    onClick = { operation.group.value = group }
                                ) {
                                    Text(group.displayName)
                                }
                            }
                        }
                    ) { Text(operation.group.value.displayName) }

                    Text(DataWranglerJupyterPyBundle.message("label.label"))
                    // Label and details share the same summary-format hint as their placeholder,
                    // passed as a composable function reference.
                    TextField(
                        state = operation.label,
                        placeholder = ::SummaryFormatDescription
                    )

                    Text(DataWranglerJupyterPyBundle.message("label.details"))

                    TextField(
                        state = operation.details,
                        placeholder = ::SummaryFormatDescription
                    )
                }
            }
    }

    @Composable
    internal fun SummaryFormatDescription() {
        Text(DataWranglerJupyterPyBundle.message("label.summary.hint"))
    }


    /**
     * Null display name, label and details become empty text. The group string is matched
     * case-insensitively against the enum names. A null or unknown group such as "xyz" falls back
     * to OTHERS, and "others" also maps to OTHERS.
     */
    private fun asUiState(info: JupyterCustomCommandInfo.FunctionInfo): UiState {
        val op = OpUiState(
            TextFieldState(info.id),
            TextFieldState(info.displayName ?: ""),
            TextFieldState(info.description),

            mutableStateOf(CommandFactoryGroup.entries.firstOrNull { it.name.equals(info.group, ignoreCase = true) } ?: CommandFactoryGroup.OTHERS),

            TextFieldState(info.label ?: ""),
            TextFieldState(info.details ?: "")
        )
        return UiState(
            op,
            info.args.map { asUiState(it) }.toMutableStateList()
        )
    }


    /**
     * Null display name, type and default become empty text. The focus flags keep their false
     * defaults, so rows loaded from existing data do not take focus.
     */
    private fun asUiState(info: JupyterCustomCommandInfo.ArgInfo): ArgUiState {
        return ArgUiState(
            TextFieldState(info.id),
            TextFieldState(info.displayName ?: ""),
            TextFieldState(info.type ?: ""),

            TextFieldState(info.def ?: "")
        )
    }

    /**
     * Reads each field's current text. Empty fields come back as empty strings, not null, and the
     * group is written as the lowercased enum name, so OTHERS becomes "others". Arguments keep the
     * table's order.
     */
    private fun asInfo(state: UiState): JupyterCustomCommandInfo.FunctionInfo {
        return JupyterCustomCommandInfo.FunctionInfo(
            id = state.operation.functionName.text.toString(),
            displayName = state.operation.name.text.toString(),
            description = state.operation.description.text.toString(),
            group = StringUtil.toLowerCase(state.operation.group.value.name),
            label = state.operation.label.text.toString(),
            details = state.operation.details.text.toString(),
            args = state.args.map(::asInfo)
        )
    }

    /**
     * Maps one row back to an ArgInfo, taking the text of each field as it stands.
     */
    private fun asInfo(arg: ArgUiState): JupyterCustomCommandInfo.ArgInfo {
        return JupyterCustomCommandInfo.ArgInfo(
            id = arg.argumentName.text.toString(),
            displayName = arg.name.text.toString(),
            type = arg.type.text.toString(),
            def = arg.defValue.text.toString()
        )
    }


    /**
     * Returns null for any exit code other than OK. Otherwise it returns the edited info, with the
     * held-back first argument put back in front.
     */
    fun showEditorDialog(project: Project, info: JupyterCustomCommandInfo.FunctionInfo): JupyterCustomCommandInfo.FunctionInfo? {
        // The first argument is kept out of the editor and put back in front of the edited ones
        val defaultVarArg = info.args.firstOrNull()
        // For args [x, a, b] the editor shows only [a, b]. With an empty list, defaultVarArg is
        // null and info is used unchanged.
        val newInfo = defaultVarArg?.let { info.copy(args = info.args.subList(1, info.args.size)) } ?: info
        val uiState = asUiState(newInfo)
        val exitCode = DialogBuilder(project).centerPanel(
            JewelComposePanel(config = {
                preferredSize = JBUI.size(600, 600)
            }) {
                CustomOperationEditor(uiState)
            }
        ).show()

        if (exitCode != DialogWrapper.OK_EXIT_CODE) return null
        // uiState is the same object the panel edited, so it holds the user's final input even
        // after the dialog has closed.
        val res = asInfo(uiState)
        defaultVarArg ?: return res
        // Continuing the example, if the user edits [a, b] into [a, c], the result is [x, a, c].
        return res.copy(args = listOf(defaultVarArg) + res.args)
    }
}

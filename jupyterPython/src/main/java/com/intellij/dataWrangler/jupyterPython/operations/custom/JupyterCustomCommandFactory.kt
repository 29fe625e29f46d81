/*
 * Turns a custom Python function, described by a JupyterCustomCommandInfo, into a command factory.
 * It builds the parameter schema from the function's arguments and takes the id, name, description
 * and group from the function's metadata. It wraps given parameters in a JupyterCustomCommand.
 */
package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.dataWrangler.impl.operations.DWTypes
import com.intellij.dataWrangler.impl.operations.toMetaStructure
import com.intellij.dataWrangler.jupyterPython.engine.PythonDataWranglerContext
import com.intellij.dataWrangler.operations.CommandFactory
import com.intellij.dataWrangler.operations.CommandFactoryGroup
import com.intellij.dataWrangler.operations.DataWranglerCommand
import com.intellij.dataWrangler.operations.MetaStruct
import com.intellij.util.text.nullize

class JupyterCustomCommandFactory(val info: JupyterCustomCommandInfo)
  : CommandFactory<JupyterCustomCommandParameters, PythonDataWranglerContext> {
  // The function's first argument is not exposed as a parameter
  private val parametersMetaType: MetaStruct<JupyterCustomCommandParameters> =
    toMetaStructure(
      info.func.id,
      JupyterCustomCommandParameters::class,
      DWTypes.createFakeStruct(JupyterCustomCommandParameters::class,
                               info.func.args.asSequence().drop(1).map { arg -> arg.asField() }.toList()))

  /**
   * For example, file "clean.py" with function id "trim" gives "custom.clean.trim".
   */
  override fun getId(): String = "custom.${info.file.nameWithoutExtension}.${info.func.id}"
  override fun getCommandName(): String = info.func.displayName ?: info.func.id
  /**
   * A blank description becomes null.
   */
  override fun getDescription(): String? = info.func.description.nullize()
  override fun getGroupName(): CommandFactoryGroup {
    val group = info.func.group
    // Group names match enum names case-insensitively; a null or unknown group falls back to
    // OTHERS.
    return CommandFactoryGroup.entries.firstOrNull { it.name.equals(group, true) } ?: CommandFactoryGroup.OTHERS
  }
  override fun getParametersMetaType(): MetaStruct<JupyterCustomCommandParameters> = parametersMetaType
  override fun createCommand(parameters: JupyterCustomCommandParameters): DataWranglerCommand<PythonDataWranglerContext> {
    return JupyterCustomCommand(this, info, parameters)
  }

  override fun equals(other: Any?): Boolean = other is JupyterCustomCommandFactory && info == other.info
  /**
   * Hashes only info, matching equals.
   */
  override fun hashCode(): Int = info.hashCode()
}

/*
 * Tests the command factory made from a custom operation parsed out of ops.py: its id, names and
 * group, the parameter fields built from the function's arguments, and how those fields read and
 * write a parameters object. The factory helper writes a one-function file and looks the function
 * up by the name before the signature's parenthesis.
 */
package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.dataWrangler.impl.operations.DWDisplayName
import com.intellij.dataWrangler.operations.CommandFactoryGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JupyterCustomCommandFactoryTest {
  @TempDir
  lateinit var dir: Path

  /** The factory of the operation `def [signature]` with the docstring [doc] in ops.py. */
  private fun factory(signature: String, doc: String = ""): JupyterCustomCommandFactory {
    // The doc text goes in unchanged between the quotes, so callers indent its lines themselves.
    val file = dir.resolve("ops.py").apply { writeText("def $signature:\n    \"\"\"\n$doc\n    \"\"\"\n    return df\n") }
    return JupyterCustomCommandParser.findCustomCommands(Project(), VirtualFile(file), signature.substringBefore('('))!!
  }

  @Test
  fun `a custom operation is a command factory with its id, texts, group, parameters and commands`() {
    val factory = factory("scale(df, column: str = \"price\", factor: float = 2.0, times: int = 1, inplace: bool = False, note=None)",
                          "    name: Scale\n    group: FoRmUlAs\n    column: Column")
    // The expected id joins the file name ops and the function name scale. The description is null
    // because the docstring has no description line.
    assertEquals(listOf("custom.ops.scale", "Scale", null), listOf(factory.getId(), factory.getCommandName(), factory.getDescription()))
    // The docstring says FoRmUlAs and the group is still FORMULAS, so the name is matched without
    // regard to case.
    assertEquals(CommandFactoryGroup.FORMULAS, factory.getGroupName())
    val properties = factory.getParametersMetaType().struct.fields.map { it.property as FakeProperty<*> }
    // df gets no field. Every other argument gets one whose default comes from its python default:
    // False becomes false, and the untyped note=None becomes a String field with default "".
    assertEquals(listOf("column" to "price", "factor" to 2.0, "times" to 1, "inplace" to false, "note" to ""), properties.map { it.name to it.def })
    assertEquals(listOf(String::class, Double::class, Int::class, Boolean::class, String::class), properties.map { it.returnType.classifier })
    assertEquals(listOf(DWDisplayName("Column")), properties[0].annotations)
    val parameters = JupyterCustomCommandParameters()
    assertEquals(JupyterCustomCommand(factory, factory.info, parameters), factory.createCommand(parameters))
    // Equality goes by info: a factory built over a copy of the info equals the original.
    assertEquals(factory, JupyterCustomCommandFactory(factory.info.copy()))
  }

  @Test
  fun `the name falls back to the function's, and an unknown or missing group to OTHERS`() {
    val plain = factory("trim(df)")
    assertEquals("trim" to CommandFactoryGroup.OTHERS, plain.getCommandName() to plain.getGroupName())
    assertEquals(CommandFactoryGroup.OTHERS, factory("trim(df)", "group: sideways").getGroupName())
  }

  @Test
  fun `a field's property keeps in props only values that differ from its default`() {
    @Suppress("UNCHECKED_CAST")
    val factor = factory("scale(df, factor: float = 2.0)").getParametersMetaType().struct.fields.single().property as FakeProperty<Any>
    val parameters = JupyterCustomCommandParameters()
    // props holds only overrides. get falls back to the default while the key is absent, setting
    // 3.0 adds the key, and setting the default 2.0 again removes it.
    assertEquals(2.0, factor.get(parameters))
    factor.set(parameters, 3.0)
    assertEquals(mapOf("factor" to 3.0), parameters.props)
    factor.set(parameters, 2.0)
    assertEquals(mapOf<String, Any>(), parameters.props)
  }
}

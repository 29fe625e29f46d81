package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.dataWrangler.impl.operations.DWDisplayName
import com.intellij.dataWrangler.impl.operations.DWTypeDesc
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.createType

/**
 * Parsed parameter type, with its type annotation, extra annotations and default value.
 */
internal data class ParsedType<T : Any>(val type: KType, val typeAnnotation: Annotation?, val extraAnnotations: List<Annotation>, val def: T){
  /**
   * Builds the KType from a class; createType gives a non-null type with no type arguments, so
   * generic classes are not supported here.
   */
  constructor(clazz: KClass<T>,typeAnnotation: Annotation?, extraAnnotations: List<Annotation>, def: T):this(clazz.createType(), typeAnnotation, extraAnnotations, def)
}

/**
 * Parses an argument's Python type (`str`, `int`, `float`, `bool`; any other or none is a string) and its default
 * text (a string's quotes dropped; `None`, none or one that does not parse gives the type's empty value). The display
 * name is kept as a [DWDisplayName].
 */
internal fun parseType(type: String?, displayName: String?, def: String?): ParsedType<*> {
  val annotations = listOfNotNull(displayName?.let { DWDisplayName(it) })
  val text = def?.trim()?.takeIf { it != "None" }
  return when (type?.trim()) {
    "int" -> ParsedType(Int::class, null, annotations, text?.toIntOrNull() ?: 0)
    "float" -> ParsedType(Double::class, null, annotations, text?.toDoubleOrNull() ?: 0.0)
    "bool" -> ParsedType(Boolean::class, null, annotations, text == "True")
    else -> ParsedType(String::class, null, annotations, text?.removeSurrounding("\"")?.removeSurrounding("'") ?: "")
  }
}

/**
 * A struct field [id] of this type, backed by the parameters' props.
 */
internal fun <T : Any> ParsedType<T>.buildField(id: String): DWTypeDesc.DWStructTypeDesc.Field<JupyterCustomCommandParameters, T> =
  DWTypeDesc.DWStructTypeDesc.Field(FakeProperty(id, type, listOfNotNull(typeAnnotation) + extraAnnotations, def))

package com.intellij.dataWrangler.jupyterPython.operations.custom

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.createType

/**
 * Parsed parameter type, with its type annotation, extra annotations and default value.
 */
private data class ParsedType<T : Any>(val type: KType, val typeAnnotation: Annotation?, val extraAnnotations: List<Annotation>, val def: T){
  /**
   * Builds the KType from a class; createType gives a non-null type with no type arguments, so
   * generic classes are not supported here.
   */
  constructor(clazz: KClass<T>,typeAnnotation: Annotation?, extraAnnotations: List<Annotation>, def: T):this(clazz.createType(), typeAnnotation, extraAnnotations, def)
}

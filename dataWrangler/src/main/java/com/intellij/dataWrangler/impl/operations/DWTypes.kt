package com.intellij.dataWrangler.impl.operations

import com.intellij.dataWrangler.operations.MetaStruct
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

interface DWTypeDesc {
  /**
   * A struct of [P] whose fields are each read and written through a mutable property.
   */
  class DWStructTypeDesc<P : Any>(val kClass: KClass<P>, val fields: List<Field<P, *>>) : DWTypeDesc {
    class Field<P, V>(val property: KMutableProperty1<P, V>)
  }
}

/**
 * The name that an operation's argument is shown under.
 */
annotation class DWDisplayName(val name: String)

object DWTypes {
  /**
   * A struct of fields that are not members of [kClass] but stand in for them.
   */
  fun <P : Any> createFakeStruct(kClass: KClass<P>, fields: List<DWTypeDesc.DWStructTypeDesc.Field<P, *>>) =
    DWTypeDesc.DWStructTypeDesc(kClass, fields)
}

fun <P : Any> toMetaStructure(id: String, kClass: KClass<P>, struct: DWTypeDesc.DWStructTypeDesc<P>) = MetaStruct(id, kClass, struct)

package com.intellij.dataWrangler.operations

import com.intellij.dataWrangler.impl.operations.DWTypeDesc
import kotlin.reflect.KClass

/**
 * The parameters of the operation [id]: their class and the struct that describes their fields.
 */
class MetaStruct<P : Any>(val id: String, val kClass: KClass<P>, val struct: DWTypeDesc.DWStructTypeDesc<P>)

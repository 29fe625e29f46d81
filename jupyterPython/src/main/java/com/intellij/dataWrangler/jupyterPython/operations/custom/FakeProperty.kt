/*
 * Lets a custom command parameter that is only known at runtime be read and written through the
 * KMutableProperty1 interface, as if it were a real Kotlin property. Values live in the receiver's
 * props map under the property's name. When no entry exists, the default is returned. Reflective
 * members with nothing behind them, such as getter, setter, call and callBy, throw
 * UnsupportedOperationException. The flags describe a plain non-const, non-lateinit, non-abstract
 * property.
 */
package com.intellij.dataWrangler.jupyterPython.operations.custom

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVisibility

class FakeProperty<T : Any> internal constructor(override val name: String,
                                                                       override val returnType: KType,
                                                                       override val annotations: List<Annotation>,
                                                                       val def: T) : KMutableProperty1<JupyterCustomCommandParameters, T> {
  // Only values differing from the default are kept in the props map
  override fun set(receiver: JupyterCustomCommandParameters, value: T) {
    // For example, with def 0, setting 5 stores 5 under name. Setting 0 afterwards deletes the
    // entry, and get falls back to 0.
    if (value != def) receiver.props[name] = value
    else receiver.props.remove(name)
  }

  override val setter: KMutableProperty1.Setter<JupyterCustomCommandParameters, T>
    get() = throw UnsupportedOperationException()

  /**
   * A missing or null entry yields def; the cast to T is unchecked because T is erased at runtime.
   */
  override fun get(receiver: JupyterCustomCommandParameters): T = (receiver.props[name] as T?) ?: def
  override fun getDelegate(receiver: JupyterCustomCommandParameters): Any? = null

  override val getter: KProperty1.Getter<JupyterCustomCommandParameters, T>
    get() = throw UnsupportedOperationException()
  override val isConst: Boolean
    get() = false
  override val isLateinit: Boolean
    get() = false

  override fun call(vararg args: Any?): T = throw UnsupportedOperationException()
  override fun callBy(args: Map<KParameter, Any?>): T = throw UnsupportedOperationException()

  override val isAbstract: Boolean
    get() = false
  override val isFinal: Boolean
    get() = false
  override val isOpen: Boolean
    get() = false
  override val isSuspend: Boolean
    get() = false
  override val parameters: List<KParameter>
    get() = listOf()
  override val typeParameters: List<KTypeParameter>
    get() = listOf()
  override val visibility: KVisibility?
    get() = null

  /**
   * Calling the property as a function reads through get, so it also honors the default.
   */
  override fun invoke(p1: JupyterCustomCommandParameters): T = get(p1)
}

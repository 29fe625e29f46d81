// Stand-ins for the IDE's virtual file system: a VirtualFile over a real file, and VfsUtil.
package com.intellij.openapi.vfs

import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText

open class VirtualFile(path: Path) {
  val path: Path = path.toAbsolutePath().normalize()
  val nameWithoutExtension get() = path.fileName.toString().substringBeforeLast('.')
  open val text: String get() = path.readText()

  override fun equals(other: Any?) = other is VirtualFile && other.path == path
  override fun hashCode() = path.hashCode()
}

object VfsUtil {
  /**
   * refreshIfNeeded is ignored; the file is found only if it exists on disk now.
   */
  fun findFile(path: Path, refreshIfNeeded: Boolean): VirtualFile? = if (path.exists()) VirtualFile(path) else null
  fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean) = file.path.startsWith(ancestor.path) && !(strict && file == ancestor)
  fun saveText(file: VirtualFile, text: String) = file.path.writeText(text)
}

package com.intellij.dataWrangler.operations

/**
 * Makes the data wrangler's commands of one kind, described by an id, a name, a description, a group and the meta type
 * of their parameters [P]; the commands run in a context of type [C].
 */
interface CommandFactory<P : Any, C> {
  fun getId(): String
  fun getCommandName(): String
  fun getDescription(): String?
  fun getGroupName(): CommandFactoryGroup
  fun getParametersMetaType(): MetaStruct<P>
  fun createCommand(parameters: P): DataWranglerCommand<C>
}

/**
 * A command made by a [CommandFactory], run in a context of type [C].
 */
interface DataWranglerCommand<C>

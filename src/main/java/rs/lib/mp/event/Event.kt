package rs.lib.mp.event

/**
 * Something that happened, handed to the listeners of a [Signal].
 */
open class Event @JvmOverloads constructor(val type: String? = null)

package rs.lib.mp

/** Work posted to a thread controller, written as a subclass. */
abstract class Task : RsRunnable

package rs.lib.mp.task

import rs.lib.mp.event.Event

class TaskEvent(val task: Task) : Event("finish") {
    /**
     * Returns a new wrapper on each read, holding only the task.
     */
    val errorEvent: ErrorEvent
        get() = ErrorEvent(task)

    class ErrorEvent(private val task: Task) {
        /**
         * Runs the failed work again, or with [again] false lets the task finish with its error.
         */
        fun retry(again: Boolean, manual: Boolean) = task.retry(again, manual)
    }
}

package rs.lib.mp.task

import rs.lib.mp.event.Event

class TaskEvent(val task: Task) : Event("finish")

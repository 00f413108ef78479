package app.core.relay

/**
 * A relay that keeps the last accepted value.
 */
class BehaviorRelay<T>(initial: T) : PublishRelay<T>() {
    private var value: T = initial

    fun getValue(): T = value

    override fun accept(value: T) {
        // Stored before dispatch, so subscribers calling getValue already see the new value.
        this.value = value
        super.accept(value)
    }
}

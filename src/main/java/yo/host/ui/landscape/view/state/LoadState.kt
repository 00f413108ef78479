package yo.host.ui.landscape.view.state

/**
 * How a load or a request stands: the app's one status.
 */
enum class LoadState {
    PROGRESS, SUCCESS, ERROR
}

package yo.host.ui.landscape.view.state

/**
 * How a load stands (also named LoadingStatus).
 */
enum class LoadState {
    PROGRESS, SUCCESS, ERROR
}

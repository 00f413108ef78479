package yo.host.ui.landscape.view.state

/**
 * How a load or a request stands: the app's one status (also named LoadingStatus, RequestStatus, LoadStatus,
 * LandscapeStatus).
 */
enum class LoadState {
    PROGRESS, SUCCESS, ERROR
}

package yo.host.ui.landscape.common.model

/**
 * The state of a request: the app's one status.
 */
enum class RequestStatus {
    PROGRESS, SUCCESS, ERROR
}

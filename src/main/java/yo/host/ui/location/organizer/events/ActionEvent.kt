package yo.host.ui.location.organizer.events

import android.os.Bundle

/** An action for the host to run, with its arguments. */
class ActionEvent(val id: Int, val args: Bundle)

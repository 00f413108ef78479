package yo.host.ui.landscape.viewmodel.state

import yo.host.ui.landscape.model.LandscapeCardItem

/**
 * Whether cards are being selected, and which.
 */
class ActionModeState(@JvmField val isActive: Boolean, @JvmField val selected: List<LandscapeCardItem>)

package yo.lib.mp.model.location

/** A location stored in the settings, by id. */
class LocationEntry(val id: String)

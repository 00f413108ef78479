package yo.host.ui.weather

/**
 * A header row showing [text]; [tag] names its section.
 */
class MessageItem(val text: String, val tag: String) : AdapterItem(5)

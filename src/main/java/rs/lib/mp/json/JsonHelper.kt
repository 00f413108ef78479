/*
 * Helpers over kotlinx.serialization JSON trees that accept a null object: every getter then
 * returns null, NaN or the given default instead of throwing. The number getters go through
 * getString, which reads any primitive as its content text, so a number, a boolean and a quoted
 * string are read alike. Objects and arrays come back only when the element has that type.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads and writes values of kotlinx JSON trees; a null value is left out of a map.
 */
object JsonHelper {
    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        // Writing null removes the key, so a later read sees it as absent rather than as a JSON
        // null.
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putObject(map: MutableMap<String, JsonElement>, key: String, value: JsonObject) {
        map[key] = value
    }

    @JvmStatic
    fun putArray(map: MutableMap<String, JsonElement>, key: String, value: JsonArray) {
        map[key] = value
    }

    @JvmStatic
    fun findElement(json: JsonObject?, key: String): JsonElement? = json?.get(key)

    @JvmStatic
    fun findValue(json: JsonObject?, key: String): JsonElement? = findElement(json, key)

    @JvmStatic
    fun getString(json: JsonObject?, key: String): String? {
        val value = findElement(json, key)
        // JsonNull is itself a JsonPrimitive whose content is the text null, so it is ruled out
        // here.
        return if (value is JsonPrimitive && value !is JsonNull) value.content else null
    }

    /**
     * @return the number, also one written as a string; NaN when absent
     */
    @JvmStatic
    fun getFloat(json: JsonObject?, key: String): Float = getString(json, key)?.toFloatOrNull() ?: Float.NaN

    /**
     * Parsed from the content text: "42" and 42 both give 42, while 4.2, a boolean or a missing
     * key give the default.
     */
    @JvmStatic
    fun getInt(json: JsonObject?, key: String, default: Int): Int = getString(json, key)?.toIntOrNull() ?: default

    /**
     * A key that holds another type, such as an array, gives null rather than throwing.
     */
    @JvmStatic
    fun getObject(json: JsonObject?, key: String): JsonObject? = findElement(json, key) as? JsonObject

    @JvmStatic
    fun getArray(json: JsonObject?, key: String): JsonArray? = findElement(json, key) as? JsonArray

    @JvmStatic
    fun toJsonString(json: JsonObject?): String? = json?.toString()
}

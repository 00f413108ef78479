/*
 * Tests how StationInfo.create turns a JSON object into a station: a type of pws adds a pws:
 * prefix to the id and marks the station personal. writeJson emits the prefixed id and string
 * coordinates, and omits the type. The copy is independent, and create returns null when the id is
 * missing or the input is null.
 */
package yo.lib.mp.model.location

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationInfoTest {
    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject

    private fun write(station: StationInfo): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        station.writeJson(map)
        return JsonObject(map)
    }

    @Test
    fun readsWritesAndCopiesAStation() {
        val station = StationInfo.create(json("""{"id":"K77","type":"pws","name":"Roof","latitude":40.5,"longitude":"-74.25"}"""))!!
        assertEquals("pws:K77", station.id)
        assertTrue(station.isPersonal)
        // The type key is not written, and the numeric latitude comes back as a string.
        assertEquals(json("""{"id":"pws:K77","name":"Roof","latitude":"40.5","longitude":"-74.25"}"""), write(station))

        val copy = station.copy()
        copy.name = "Attic"
        assertEquals("Roof", station.name)
        assertEquals("pws:K77", copy.id)
        assertTrue(copy.isPersonal)

        // Re-reading the written JSON keeps the prefixed id and the personal flag, while the type
        // becomes the part after the prefix.
        val again = StationInfo.create(write(station))!!
        assertEquals("K77", again.type)
        assertTrue(again.isPersonal)
    }

    @Test
    fun typeAndPersonalFlagComeFromThePrefix() {
        val metar = StationInfo.create(json("""{"id":"EGLL","name":"Heathrow"}"""))!!
        assertEquals("EGLL", metar.type)
        assertFalse(metar.isPersonal)
        assertFalse(write(metar).containsKey("latitude"))

        // Only a leading pws: counts; an id with pws: elsewhere stays whole and is not personal.
        val notPrefixed = StationInfo.create(json("""{"id":"xpws:1"}"""))!!
        assertEquals("xpws:1", notPrefixed.type)
        assertFalse(notPrefixed.isPersonal)

        // An id that already has the prefix is not prefixed a second time.
        assertEquals("pws:K77", StationInfo.create(json("""{"id":"pws:K77","type":"pws"}"""))!!.id)

        assertNull(StationInfo.create(json("""{"name":"no id"}""")))
        assertNull(StationInfo.create(null))
    }
}

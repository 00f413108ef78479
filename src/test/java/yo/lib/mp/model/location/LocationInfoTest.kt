/*
 * Robolectric tests for LocationInfo: reading from JSON objects, writing back through writeJson,
 * deep copies, the dirty flag, provider ids per request type, station replacement, parse rules and
 * the thread check. Most tests start from the shared london fixture. The write helper collects
 * writeJson output into a map and wraps it in a JsonObject, so results can be compared with
 * assertEquals or fed back into readFrom.
 */
package yo.lib.mp.model.location

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.thread.ThreadController

@RunWith(RobolectricTestRunner::class)
class LocationInfoTest {
    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject

    /**
     * The coordinates mix strings and numbers, and the id carries a gn: prefix, which the read id
     * drops. The expected landscapeId is s2, the entry whose geoname_id equals the location id.
     */
    private val london = json(
        """{"id":"gn:2643743","name":"London","path":"UK/London","city":"2643741","latitude":"51.5",
           "longitude":-0.12,"elevation":"25.0","e_time_zone":"+01:00","e_digest":"d1","feature_code":"PPLC",
           "currentProviderId":"metar","forecastProviderId":"yrno",
           "station":{"id":"EGLL","name":"Heathrow","latitude":"51.47","longitude":"-0.45"},
           "landscapes":{"l":[{"id":"s1","name":"Park","geoname_id":"1","v":3},
                              {"id":"s2","name":"Bridge","geoname_id":"gn:2643743","views":["day","night"]}]}}"""
    )

    private fun write(info: LocationInfo): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        info.writeJson(map)
        return JsonObject(map)
    }

    @Test
    fun readsAndWritesBackALocation() {
        val info = LocationInfo()
        assertTrue(info.readFrom(london))

        assertEquals("2643743", info.id)
        assertEquals(51.5f, info.earthPosition.latitude)
        // The "+01:00" zone is read as 1 hour and is written back as the same string.
        assertEquals(1f, info.timeZoneOffset)
        assertEquals("metar", info.getProviderId("current"))
        assertEquals("Heathrow", info.station!!.name)
        assertEquals("s2", info.landscapeId)
        assertEquals(listOf("day", "night"), info.landscapes!![1].views!!.toList())
        assertEquals(3, info.landscapes!![0].version)

        val again = LocationInfo()
        assertTrue(again.readFrom(write(info)))
        // A read–write–read cycle gives identical JSON, so no field is lost or reshaped on the
        // second pass.
        assertEquals(write(info), write(again))
        assertEquals("+01:00", write(again)["e_time_zone"].toString().trim('"'))
        // Latitude 51.5 gives this season order; the southern location in parseRules gets autumn
        // on the first date instead.
        assertEquals("03.10 spring/06.01 summer/10.01 autumn/11.05 winter", again.seasonMap().toString())
    }

    @Test
    fun copyIsDeepAndKeepsTheDirtyFlag() {
        val info = LocationInfo()
        info.readFrom(london)
        info.clearDirty()
        val copy = info.copy()

        assertEquals(write(info), write(copy))
        assertFalse(copy.isDirty)
        // The copy holds its own station and position objects, so changing one cannot change the
        // other.
        assertNotSame(info.station, copy.station)
        assertNotSame(info.earthPosition, copy.earthPosition)

        // The target starts from unrelated JSON; after copyFrom its output must match the source
        // field for field.
        val target = LocationInfo(json("""{"id":"1","name":"A","path":"A","latitude":1,"longitude":2}"""))
        target.copyFrom(info)
        assertEquals(write(info), write(target))
    }

    @Test
    fun providerPerRequestType() {
        val info = LocationInfo(london)
        info.setProviderId("forecast", "owm")
        assertTrue(info.isDirty)
        assertEquals("owm", info.getProviderId("forecast"))
        assertNull(info.getProviderId("current"))
        assertEquals("foreca-nowcasting", info.getProviderId("nowcasting"))

        info.clearDirty()
        // Setting the same provider id again does not set the dirty flag.
        info.setProviderId("forecast", "owm")
        assertFalse(info.isDirty)
        // Each lambda must throw IllegalArgumentException, for an unknown request type on get and
        // for any set of nowcasting. The fail() throws AssertionError, which the catch does not
        // take, so a call that does not throw fails the test.
        for (bad in listOf({ info.getProviderId("daily") }, { info.setProviderId("nowcasting", "x") })) {
            try {
                bad()
                fail()
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun setAndClearTheStation() {
        val info = LocationInfo()
        info.readFrom(london)
        info.clearDirty()
        val same = StationInfo.create(json("""{"id":"EGLL","name":"Other"}"""))
        // A station with the same id is ignored: the old object and name stay, and the flag stays
        // clear.
        info.setStation(same)
        assertFalse(info.isDirty)
        assertEquals("Heathrow", info.station!!.name)

        val other = StationInfo.create(json("""{"id":"pws:K1","name":"Garden"}"""))
        info.setStation(other)
        assertSame(other, info.station)
        assertTrue(info.isDirty)

        info.setStation(null)
        assertNull(info.station)
        // A cleared station drops the station key from the written JSON.
        assertFalse(write(info).containsKey("station"))
    }

    @Test
    fun parseRules() {
        val noPosition = LocationInfo()
        // Without latitude and longitude, parse returns false; without a name, the constructor
        // throws IllegalStateException instead.
        assertFalse(noPosition.parse(json("""{"id":"5","name":"N","path":"P"}""")))
        try {
            LocationInfo(json("""{"id":"5","path":"P","latitude":1,"longitude":1}"""))
            fail()
        } catch (e: IllegalStateException) {
        }

        // Here "l" is a single object rather than an array and is still read as the only
        // landscape. There is also no e_time_zone, elevation or feature_code, which the next
        // assertions check.
        val south = LocationInfo(json(
            """{"id":"7","name":"S","path":"P","city":"gn:7","latitude":-33.9,"longitude":151.2,
               "landscapes":{"l":{"id":"only","geoname_id":"7"}}}"""
        ))
        assertNull(south.city)
        assertEquals("only", south.landscapeId)
        assertEquals(0f, south.timeZoneOffset)
        assertEquals("03.10 autumn/06.01 winter/08.01 spring/11.05 summer", south.seasonMap().toString())
        assertFalse(write(south).containsKey("elevation"))
        assertNull(south.packageName)

        val airport = LocationInfo(json("""{"id":"8","name":"A","path":"P","latitude":1,"longitude":1,"feature_code":"AIRP"}"""))
        // Only a feature code such as AIRP yields a packageName.
        assertTrue(airport.packageName!!.endsWith(".airport"))
    }

    @Test
    fun checksTheThreadOfItsListenerUntilFrozen() {
        val info = LocationInfo(london)
        info.setThreadController(ThreadController.main)
        var error: Throwable? = null
        // With a main ThreadController set, a read of name from another thread throws
        // IllegalStateException. join makes sure error is set before the assertion reads it.
        val other = Thread { error = runCatching { info.name }.exceptionOrNull() }
        other.start()
        other.join()
        assertTrue(error is IllegalStateException)

        info.freeze()
        error = null
        val again = Thread { error = runCatching { info.name }.exceptionOrNull() }
        again.start()
        again.join()
        // After freeze, the same read from another thread succeeds.
        assertNull(error)
    }
}

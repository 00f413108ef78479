package yo.lib.mp.model.location.season

/**
 * Season change table, example: "03.10 spring/06.01 summer/10.01 autumn/11.05 winter".
 */
class SeasonMap(private val table: String) {
    /**
     * The table is an immutable String, so the copy shares it.
     */
    fun copy() = SeasonMap(table)

    override fun toString() = table
}

/*
 * Animates a set of sprite sparks inside a container. Each spark keeps its life progress, from 0
 * to 1, in its data field. On each ticker tick the listener advances that progress, fades the
 * spark's alpha in and out and grows its scale, then moves it to a random spot when its life ends.
 * start hooks the listener to the stage ticker and adds the first spark, and more sparks are added
 * one at a time up to maxCount. finish unhooks the listener and, by default, detaches the
 * container; a duration set before start makes the effect wind down and finish by itself.
 */
package yo.activity

import java.util.ArrayList
import kotlin.math.abs

import common.core.Log
import lib.core.display.Sprite
import core.lib.time.Ticker

import rs.lib.gl.ui.Container as GlContainer
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

import yo.lib.gl.stage.YoStage

class SparkEffect(val yostage: YoStage) : GlContainer() {
    var lifetime = 3000L
    val tickInterval = 1000L
    var peakAlpha = 0.45f
    var maxCount = 10
    var startScale = 3f
    var endScale = 7f
    lateinit var sparkSymbol: String
    /**
     * Countdown to the next spawn in milliseconds; -1 means no countdown is running.
     */
    private var spawnTimer = -1L
    var duration = -1L
    /**
     * Milliseconds left before finish; -1 means the effect runs until finish is called.
     */
    private var endTimer = -1L
    private lateinit var ticker: Ticker
    private var running = false
    private var removeOnFinish = true

    override fun doStageRemoved() {
        super.doStageRemoved()
        if (running) finish()
    }

    fun start() {
        running = true
        // A non-negative duration makes the effect end on its own after that many
        // milliseconds.
        endTimer = duration
        // Throws if the container is not on a stage yet.
        checkNotNull(getStage())
        yostage.stageModel.ticker.also {
            this.ticker = it
            it.onTick.add(tickListener)
        }
        if (getChildren().size < maxCount) {
            addSpark()
        }
    }

    /**
     * Reads ticker, which only start sets, so it must follow start.
     */
    fun finish() { // stop
        running = false
        ticker.onTick.remove(tickListener)
        if (removeOnFinish) {
            parent?.removeChild(this)
        }
    }

    private val tickListener = EventListener<Event> {
        var dt = yostage.stageModel.ticker.deltaMs
        // Caps the step at 100 ms so a long pause does not push sparks through most of their life
        // at once.
        if (dt > 100) dt = 100

        var toRemove: MutableList<DisplayObject>? = null
        for (spark in getChildren()) {
            // Progress grows by dt/lifetime, e.g. 50 ms of a 3000 ms lifetime adds about 0.017.
            var v = spark.data as Float + dt.toFloat() / lifetime
            if (v > 1) {
                // re-position
                v = 0f
                // do not re-create spark if we are to finish
                if (endTimer != -1L && endTimer < lifetime) {
                    // Removal is deferred until after the loop so the child list is not changed
                    // while it is being iterated.
                    if (toRemove == null) {
                        toRemove = ArrayList()
                    }
                    toRemove.add(spark)
                    continue
                }
                placeRandomly(spark as Sprite)
            }
            spark.data = v
            // alpha peaks in the middle of the spark's life
            val alpha = (1 - abs(v - 0.5f) * 2) * peakAlpha
            // Example: at v = 0.25, alpha is (1 - 0.5) * 0.45 = 0.225 and scale is 3 + 4 * 0.25 =
            // 4.
            val scale = startScale + (endScale - startScale) * v
            spark.scaleX = scale
            spark.scaleY = scale
            spark.alpha = alpha
        }
        if (toRemove != null) {
            for (i in toRemove) {
                removeChild(i)
            }
        }
        // New sparks stop once less than one lifetime remains before the end, so each added spark
        // has a full lifetime to play out.
        if (getChildren().size < maxCount && (endTimer == -1L || lifetime < endTimer)) {
            // add spark
            if (spawnTimer == -1L) {
                // we add very fast, with interval maxCount times shorter, but total count is controlled by maxCount
                spawnTimer = tickInterval / maxCount
            }
            if (spawnTimer != -1L) {
                // we add very fast, with interval maxCount times shorter, but total count is controlled by maxCount
                spawnTimer -= dt
                if (spawnTimer < 0) {
                    spawnTimer = -1L
                    addSpark()
                }
            }
        }

        if (endTimer != -1L) {
            endTimer -= dt
            if (endTimer <= 0) {
                finish()
            }
        }
    }

    private fun placeRandomly(spark: Sprite) {
        val xMin = (spark.getWidth() / 2).toDouble()
        // x stays at least half a spark width from either edge; y spans the full height.
        val xRange = (getWidth() - spark.getWidth()).toDouble()
        spark.setX((xMin + Math.random() * xRange).toFloat())
        spark.setY((getHeight().toDouble() * Math.random()).toFloat())
    }

    private fun addSpark() {
        val spark = yostage.textureController.landscapeShareTask.getSpriteTree().createSymbol(sparkSymbol) as Sprite
        spark.setColor(0xffffff)
        spark.setPivotX(spark.getWidth() / 2f)
        spark.setPivotY(spark.getHeight() / 2f)
        spark.setScaleX(getScale())
        spark.setScaleY(getScale())
        placeRandomly(spark)
        // Progress and alpha start at 0, so the spark is invisible until ticks fade it in, and the
        // first tick replaces the scale set above.
        spark.data = 0f
        spark.alpha = 0f
        addChild(spark)
        Log.info("spark added, count=${getChildren().size}")
    }
}

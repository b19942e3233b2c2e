/*
 * Holds ACTION_DELAY, a shared Long constant set to 700.
 */
package ai.soldavik

object SoldaVikConfig {
    const val ACTION_DELAY = 700L
}

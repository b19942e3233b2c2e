/*
 * Declares one operation, logRefAccount, which returns a Boolean.
 */
package ai.soldavik.fid.data.repo

interface IKolFunzy {
    fun logRefAccount(): Boolean
}

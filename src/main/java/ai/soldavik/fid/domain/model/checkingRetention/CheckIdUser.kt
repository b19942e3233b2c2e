/*
 * Pairs two mutable retention flags, both false unless set.
 */
package ai.soldavik.fid.domain.model.checkingRetention

data class CheckIdUser(var checkR1: Boolean = false, var checkR3: Boolean = false
)

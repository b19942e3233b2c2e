/*
 * Hands out the repository implementations behind their interfaces, so callers depend only on the
 * interface types. Every function and the gameRepo getter build a fresh instance per call, so
 * nothing is cached or shared between callers.
 */
package ai.soldavik.fid.domain

import ai.soldavik.fid.data.repo.AuthenticationRepoImpl
import ai.soldavik.fid.data.repo.GameRepoImpl
import ai.soldavik.fid.data.repo.GeoRepo
import ai.soldavik.fid.data.repo.IAuthenticationRepo
import ai.soldavik.fid.data.repo.IGameRepo
import ai.soldavik.fid.data.repo.IGeoRepo
import ai.soldavik.fid.data.repo.IKolFunzy
import ai.soldavik.fid.data.repo.ISupportRepo
import ai.soldavik.fid.data.repo.kolfunzy.KolFunzyRepoImpl
import ai.soldavik.fid.data.repo.support.StringeeSupportRepoImpl

object RepoFactory {
    fun getGeoRepo(): IGeoRepo {
        return GeoRepo()
    }

    fun getAuthenticationRepo(): IAuthenticationRepo {
        return AuthenticationRepoImpl()
    }

    /**
     * A computed property rather than a stored one, so two reads return two different GameRepoImpl
     * objects.
     */
    val gameRepo: IGameRepo
        get() = GameRepoImpl()

    fun getSupportRepo(): ISupportRepo {
        return StringeeSupportRepoImpl()
    }

    fun getKolFunzyRepo(): IKolFunzy {
        return KolFunzyRepoImpl()
    }

}

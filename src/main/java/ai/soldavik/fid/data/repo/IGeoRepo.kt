/*
 * Repository that supplies the list of country dialing codes.
 */
package ai.soldavik.fid.data.repo

import ai.soldavik.fid.base.IRepo
import ai.soldavik.fid.domain.model.CountryCode

interface IGeoRepo : IRepo {
    fun getCountryCode(): List<CountryCode>
}

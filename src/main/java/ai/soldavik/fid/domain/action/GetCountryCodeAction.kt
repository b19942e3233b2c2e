/*
 * Returns the country code list straight from the geo repository, taking no request input; execute
 * itself catches no repository errors.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.base.BaseAction.VoidRequest
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.CountryCode

class GetCountryCodeAction : BaseAction<VoidRequest, List<CountryCode>>() {

    override suspend fun execute(requestValue: VoidRequest): List<CountryCode> {
        return RepoFactory.getGeoRepo().getCountryCode()
    }
}

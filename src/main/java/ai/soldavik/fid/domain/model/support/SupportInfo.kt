/*
 * Domain holder for a support token and an assignee, both nullable.
 */
package ai.soldavik.fid.domain.model.support

class SupportInfo {
    var token: String? = null
    var assignee: String? = null
}

/*
 * Returns support chats for an error, either as the single page the caller asks for or as every
 * page merged into one DataPage.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.data.repo.ISupportRepo
import ai.soldavik.fid.domain.RepoFactory
import ai.soldavik.fid.domain.model.DataPage
import ai.soldavik.fid.domain.model.support.SupportChat

class GetSupportChatAction : BaseAction<GetSupportChatAction.GetSupportChatRV, DataPage<SupportChat>>() {

    override suspend fun execute(requestValue: GetSupportChatRV): DataPage<SupportChat> {
        val repository = RepoFactory.getSupportRepo()
        // page and limit both default to 0, so a request that sets neither gets every page. A null
        // errorId is sent as an empty string.
        return if (requestValue.page == 0 && requestValue.limit == 0) {
            getAll(repository, requestValue.errorId)
        } else {
            repository.getSupportChatList(requestValue.page, requestValue.limit, requestValue.errorId ?: "")
        }

    }

    /**
     * Walks pages from 1 in steps of 20 until isHasMore is false. For example, 45 chats take three
     * calls (20, 20, 5) and give a page with total and limit of 45.
     */
    private fun getAll(repository : ISupportRepo, errorId: String?): DataPage<SupportChat> {
        val list = arrayListOf<SupportChat>()
        var page = 1
        while (true) {
            val response = repository.getSupportChatList(page, 20, errorId ?: "")
            list.addAll(response.dataList)
            if (!response.isHasMore) {
                break
            }
            page++
        }
        val dataPage = DataPage<SupportChat>()
        dataPage.dataList = list
        dataPage.total = list.size
        dataPage.page = 1
        dataPage.limit = list.size
        return dataPage
    }

    class GetSupportChatRV(
        val errorId: String?
    ) : RequestValue {
        var page: Int = 0
        var limit: Int = 0
    }
}

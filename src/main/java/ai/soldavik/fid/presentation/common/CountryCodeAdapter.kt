/*
 * Shows country entries in a list and narrows them by a text query. resetCountryCodeList passes
 * the whole list to resetData as the shown data and also keeps its own copy in countryCodeList.
 * CountryCodeFilter always searches that copy and publishes its matches through resetData, so the
 * copy stays whole while the shown data shrinks. A row click looks up that row's item in dataList
 * and hands it to onCountryCodeClick.
 */
package ai.soldavik.fid.presentation.common

import ai.soldavik.fid.R
import ai.soldavik.fid.common.imageloader.IImageLoader
import ai.soldavik.fid.common.imageloader.ImageLoaderFactory
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.SimpleAdapter
import ai.soldavik.fid.common.recyclerview.SimpleVH
import ai.soldavik.fid.domain.model.CountryCode

import android.view.View
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

class CountryCodeAdapter : SimpleAdapter(), Filterable {

    /**
     * Unfiltered source for every search, never narrowed by the filter; because it is kept apart
     * from the shown data, a shorter query brings rows back.
     */
    private val countryCodeList = mutableListOf<CountryCode>()

    override fun getLayoutResource(viewType: Int): Int = R.layout.fid_item_country_code

    override fun onCreateViewHolder(view: View, viewType: Int): SimpleVH<*> {
        return CountryCodeVH(view)
    }

    override fun getDataAtPosition(position: Int): Any = dataList[position]

    // One filter for every query, so a newer query cancels an older one and no stale result
    // publishes last.
    private val countryCodeFilter = CountryCodeFilter()

    override fun getFilter(): Filter = countryCodeFilter

    /**
     * Must run before any query, otherwise the filter searches an empty list and every result is
     * empty.
     */
    fun resetCountryCodeList(dataList: List<CountryCode>) {
        resetData(dataList)
        countryCodeList.clear()
        countryCodeList.addAll(dataList)
    }

    var onCountryCodeClick: ((CountryCode) -> Unit)? = null

    private inner class CountryCodeFilter : Filter() {
        /**
         * A row matches when its name, code value or dial code contains the lowercased query,
         * case-insensitively; null fields never match. For example, "ger" matches a name
         * "Germany", and "+4" matches a dial code "+44".
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result: List<CountryCode> =
                if (constraint.isNullOrBlank()) countryCodeList
                else {
                    val query = constraint.toString().lowercase()
                    countryCodeList.filter { item ->
                        item.name?.lowercase()?.contains(query) == true
                                || item.code?.value?.lowercase()?.contains(query) == true
                                || item.dialCode?.lowercase()?.contains(query) == true
                    }
                }
            return FilterResults().apply {
                count = result.size
                values = result
            }
        }

        /**
         * A blank query shows the full list directly, whatever the results hold; results that are
         * not a list are shown as empty.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            resetData(
                if (constraint.isNullOrBlank()) countryCodeList
                else (results?.values as? List<CountryCode>).orEmpty()
            )
        }
    }

    inner class CountryCodeVH(view: View) : SimpleVH<CountryCode>(view) {

        private val glideLoader: IImageLoader = ImageLoaderFactory.glide()

        override fun onInit() {
            super.onInit()
            // The position is read when the click happens, so a recycled holder reports its
            // current row; a position outside dataList, or an item that is not a CountryCode,
            // sends nothing.
            itemView.onSafeClick {
                (dataList.getOrNull(adapterPosition) as? CountryCode)?.let { countryCode ->
                    onCountryCodeClick?.invoke(countryCode)
                }
            }
        }

        override fun onBind(data: CountryCode) {
            super.onBind(data)
            glideLoader.loadCircleImage(itemView, data.countryImageUri, itemView.findViewById<ImageView>(R.id.ivCountryCodeItm))
            itemView.findViewById<TextView>(R.id.tvCountryCodeItmCode).text = data.dialCode
            itemView.findViewById<TextView>(R.id.tvCountryCodeItmName).text = data.name
        }
    }
}

/*
 * Groups two nullable LiveData lists, one of SKU details and one of product info, so they travel
 * as a single value.
 */
package app.bean

import androidx.lifecycle.LiveData
import mt.database.entity.AugmentedSkuDetails
import mt.database.entity.ProductInfo

data class ProductBean(
    var gpSkuListLiveData: LiveData<List<AugmentedSkuDetails>>?=null,
    var productInfoListLiveData: LiveData<List<ProductInfo>>?=null
)

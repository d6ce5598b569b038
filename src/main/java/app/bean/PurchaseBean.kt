/*
 * Pairs purchase records with order records; either list may be null.
 */
package app.bean

import mt.database.entity.GpPurchase
import mt.database.entity.OrderInfo

data class PurchaseBean(var purchaseList: List<GpPurchase>?=null,var orderInfoList: List<OrderInfo>?=null)

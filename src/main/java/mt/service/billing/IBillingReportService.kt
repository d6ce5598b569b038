/*
 * Declares a single accessor that returns a BillingReport.
 */
package mt.service.billing

import androidx.annotation.Keep

import db.BillingReport

@Keep
interface IBillingReportService {
    fun getBillingReport():BillingReport
}

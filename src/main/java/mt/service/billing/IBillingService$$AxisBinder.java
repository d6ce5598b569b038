package mt.service.billing;

import app.billing2.PlayBillingService;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis binding of the billing service.
 */
public final class IBillingService$$AxisBinder implements AxisProvider<IBillingService> {
    @Override
    public IBillingService buildAxisPoint(Class<IBillingService> service) {
        return new PlayBillingService();
    }
}

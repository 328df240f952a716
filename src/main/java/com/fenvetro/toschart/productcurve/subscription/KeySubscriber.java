/*
 * Base for subscribers that turn subscription keys into curve points. Each one holds the owning
 * ProductCurvesCentral, reaches its service provider and subscription central through it, and
 * pushes results back with dataAvailable, which stores them in the central's per-key values. The
 * listed-month listener is optional and may stay null.
 */
package com.fenvetro.toschart.productcurve.subscription;

import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.productcurve.ListedMonthListener;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.facade.productcurve.ServiceProvider;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;

import java.util.Set;

abstract class KeySubscriber {

  private final ProductCurvesCentral central;
  private ListedMonthListener listedMonthListener;


  KeySubscriber(ProductCurvesCentral central) {
    this.central = central;
  }


  abstract void changeSubscription(Set<ProductCurveSubscriptionKey> toUnsubscribe,
                                   Set<ProductCurveSubscriptionKey> toSubscribe);


  public void setListedMonthListener(ListedMonthListener listedMonthListener) {
    this.listedMonthListener = listedMonthListener;
  }

  protected ListedMonthListener getListedMonthListener() {
    return listedMonthListener;
  }


  protected SubscriptionCentral<PdcValueType> getSubscriptionCentral() {
    return central.getSubscriptionCentral();
  }

  protected ServiceProvider getServiceProvider() {
    return central.getServiceProvider();
  }

  /**
   * Final, so subclasses always deliver through the central, which drops points for keys it no
   * longer holds.
   */
  protected final void dataAvailable(ProductCurveSubscriptionKey key, ProductCurvePoint... points) {
    central.dataAvailable(key, points);
  }
}

package com.qualcomm.qti.qesdk.Modem;

import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

/**
 * Session event callback of {@link LinkCapacityEstimateManager}.
 */
class LinkCapacityEstimateWrapperCallBack implements IQesdkWrapperCallBack {
  final LinkCapacityEstimateManager manager;

  /**
   * Keeps the manager that created it; onSessionEvent does not use it.
   */
  public LinkCapacityEstimateWrapperCallBack(LinkCapacityEstimateManager handle) {
    manager = handle;
  }

  @Override
  public void onSessionEvent(int status) {
      // Session events are ignored
  }

}

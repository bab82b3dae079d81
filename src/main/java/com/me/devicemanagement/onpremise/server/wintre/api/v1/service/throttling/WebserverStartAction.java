/*
 * Chooses between the throttler's start and restart paths: act hands the given Wintre to the
 * matching WintreScheduledThrottler method and returns the status it gives back.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule.WintreScheduledThrottler;

public enum WebserverStartAction {
  START, RESTART;

  public WebserverStartedStatus act(Wintre throttling) {
    return (this == START)
        ? WintreScheduledThrottler.throttleAndStart(throttling)
        : WintreScheduledThrottler.throttleAndRestart(throttling);
  }

  @Override
  public String toString() {
    return this.name();
  }
}

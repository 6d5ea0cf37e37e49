/*
 * Loads VAST from the request's url through VastParser, passing the request's inspector object. It
 * reports the parsed result and raw XML through the shared VAST callback. Nothing runs, and
 * nothing is delivered, when init is false.
 */
package com.elderix.sdk.action;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.vast.VastParser;

import java.util.Locale;

public class VastGetAction extends BaseAction {

  public VastGetAction(ActionParams params) {
    super(params);

    this.client = params.getClient();
    this.vastCallback = this.createVastCallback();
  }

  @Override
  public void execute() {
    if (SdkConfig.developBuild) {
      Logger.debug(String.format(Locale.ENGLISH,
          "Provider [%d] start http (VAST-GET) : %s (Init: %s)", this.providerId, this.url, this.init));
    }

    if (this.init) {
      VastParser.load(this.client, this.url, this.inspector, this.vastCallback);
    }
  }
}

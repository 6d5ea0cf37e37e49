/*
 * Like the VAST GET action, but it also hands VastParser the raw dataString rather than the data
 * JSON object. Results go through the shared VAST callback, and if construction failed, execute
 * does nothing and the listener is never called.
 */
package com.elderix.sdk.action;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.vast.VastParser;

import java.util.Locale;

public class VastPostAction extends BaseAction {

  public VastPostAction(ActionParams params) {
    super(params);

    this.client = params.getClient();
    this.vastCallback = this.createVastCallback();
  }

  @Override
  public void execute() {
    if (SdkConfig.developBuild) {
      Logger.debug(String.format(Locale.ENGLISH,
          "Provider [%d] start http (VAST-POST) : %s ==> %s (Init: %s)", this.providerId, this.url, this.dataString, this.init));
    }

    if (this.init) {
      VastParser.load(this.client, this.url, this.inspector, this.vastCallback, this.dataString);
    }
  }
}

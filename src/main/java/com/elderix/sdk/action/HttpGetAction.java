/*
 * Issues a GET for the request's url through the supplied client and reports the JSON response
 * through the shared HTTP callback. When construction failed, execute does nothing and no result
 * is ever delivered.
 */
package com.elderix.sdk.action;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;

import java.util.Locale;

public class HttpGetAction extends BaseAction {

  public HttpGetAction(ActionParams params) {
    super(params);
    this.client = params.getClient();
    this.httpCallback = this.createHttpCallback();
  }

  @Override
  public void execute() {
    if (SdkConfig.developBuild) {
      Logger.debug(String.format(Locale.ENGLISH,
          "Provider [%d] start http (GET) : %s (Init: %s)", this.providerId, this.url, this.init));
    }

    if (this.init) {
      this.client.get(this.url, "", this.httpCallback);
    }
  }
}

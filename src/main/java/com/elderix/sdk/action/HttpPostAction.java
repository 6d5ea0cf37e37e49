/*
 * Posts the request's data object, which may be null, to its url through the supplied client and
 * reports through the shared HTTP callback. When init is false no request is sent and the listener
 * is never called.
 */
package com.elderix.sdk.action;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;

import java.util.Locale;

public class HttpPostAction extends BaseAction {

  public HttpPostAction(ActionParams params) {
    super(params);
    this.client = params.getClient();
    this.httpCallback = this.createHttpCallback();
  }
  
  @Override
  public void execute() {
    if (SdkConfig.developBuild) {
      Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] start http (POST) : %s ==> %s (Init: %s)", this.providerId, this.url, this.data != null ? this.data.toString() : "null", this.init));
    }
    
    if (this.init) {
      this.client.post(this.url, this.data, this.httpCallback);
    }
  }

}

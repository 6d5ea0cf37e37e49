/*
 * Collects named string values that ad requests can substitute as macros. The constructor fills a
 * map once from the AdContext and from static device, locale and SDK helpers, and later calls can
 * add, overwrite or remove entries. Names in TIME_MACROS are never stored: getMacro computes them
 * from the shared clock on every read, so they change between calls while stored values stay
 * fixed. Lookups and writes are synchronized on the instance, and a name that is neither timed nor
 * stored reads as an empty string.
 */
package com.elderix.sdk.provider;

import android.content.Context;

import com.elderix.sdk.config.EnvironmentConfig;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.util.ClockSource;
import com.elderix.sdk.util.DeviceInfo2;
import com.elderix.sdk.util.DeviceInfo3;
import com.elderix.sdk.util.Logger;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

public class MacroValues {

  /**
   * These names are checked before the stored map, so a value put under one of them is kept but
   * never returned by getMacro.
   */
  private static final Set<String> TIME_MACROS = new HashSet<String>(Arrays.asList(
      "CACHEBUSTER", "NOW", "TIMESTAMP", "ELAPSED_TIME", "UNIX_TIME"
  ));

  /**
   * Taken from the AdContext at construction and read on every time-macro lookup.
   */
  private ClockSource clock;
  /**
   * Holds no null values, because putMacro turns null into an empty string.
   */
  private Map<String, String> values;

  public MacroValues(AdContext adContext) {
    clock = adContext.getClock();
    values = new HashMap<String, String>();
    populateMacros(adContext);
  }

  /**
   * Public, so it can be called again to refresh the values. Existing keys are overwritten, but
   * keys set only on an earlier call, such as GEO_ID when the geo group is later null, stay in
   * place.
   */
  public void populateMacros(AdContext adContext) {
    Context context = adContext.getContext();

    final boolean testMode = adContext.isTestMode();

    // App
    putMacro("CRYSTAL_ID", DeviceInfo3.getCrystalId(context));
    putMacro("DEVICE_ID", adContext.getDeviceId());
    putMacro("SDK_VERSION", String.valueOf(EnvironmentConfig.sdkVersionCode));
    putMacro("TEST_MODE", testMode ? "Y" : "N");
    putMacro("APP_VERSION", DeviceInfo3.getAppVersion(context));

    // Device
    putMacro("OS_TYPE", "0");
    putMacro("OS_VERSION", DeviceInfo3.getOsVersion());
    putMacro("DEVICE_MODEL", DeviceInfo3.getDeviceModel().trim().toLowerCase());
    putMacro("MANUFACTURER", DeviceInfo3.getManufacturer().trim().toLowerCase());
    try {
      // The encode step declares a checked exception for the charset name; a failure is logged and
      // only this encoded macro is left unset.
      putMacro("DEVICE_MODEL_ENC", URLEncoder.encode(DeviceInfo3.getDeviceModel().trim().toLowerCase(), "UTF-8"));
    } catch (Exception e) {
      Logger.logException(e);
    }
    try {
      putMacro("MANUFACTURER_ENC", URLEncoder.encode(DeviceInfo3.getManufacturer().trim().toLowerCase(), "UTF-8"));
    } catch (Exception e) {
      Logger.logException(e);
    }
    putMacro("SCREEN_WIDTH", String.valueOf(DeviceInfo2.getScreenWidth()));
    putMacro("SCREEN_HEIGHT", String.valueOf(DeviceInfo2.getScreenHeight()));
    putMacro("IDFA", adContext.getIdfa());
    putMacro("IDFA_MD5", adContext.getIdfaMd5());
    putMacro("IDFA_SHA1", adContext.getIdfaSha1());
    putMacro("ANDROID_ID", adContext.getAndroidId());
    putMacro("ANDROID_ID_MD5", adContext.getAndroidIdMd5());
    String dnt = adContext.isDoNotTrack() ? "1" : "0";
    putMacro("DNT", dnt);
    putMacro("DNT_ON", dnt);

    // DEVICE TYPE
    putMacro("DEVICE_TYPE", String.valueOf((DeviceInfo2.isTablet() ? 2 : 1)));

    // Locale
    putMacro("MOBILE_CODE", DeviceInfo3.getMobileCode(context));
    putMacro("LANGUAGE2", Locale.getDefault().getLanguage().trim().toLowerCase());
    try {
      // getISO3Language throws MissingResourceException when the locale has no three-letter code,
      // so the macro falls back to an empty string instead of being skipped.
      putMacro("LANGUAGE3", Locale.getDefault().getISO3Language().trim().toLowerCase());
    } catch (MissingResourceException mre) {
      putMacro("LANGUAGE3", "");
    }
    putMacro("COUNTRY2", Locale.getDefault().getCountry().trim().toLowerCase());
    try {
      putMacro("COUNTRY3", Locale.getDefault().getISO3Country().trim().toLowerCase());
    } catch (MissingResourceException mre) {
      putMacro("COUNTRY3", "");
    }

    // Connection
    putMacro("CONNECTION_TYPE", "0");

    // Geo
    if (null != adContext.getGeoGroupId()) {
      putMacro("GEO_GROUP_ID", adContext.getGeoGroupId());
      putMacro("GEO_ID", String.valueOf(adContext.getGeoId()));
    }

    // IP
    if (null != adContext.getIp()) {
      putMacro("IP", adContext.getIp());
    }

    if (null != adContext.getIpv6()) {
      putMacro("IPV6", adContext.getIpv6());
    }

    // SDK
    putMacro("SUPPORT_NATIVE_VAST", "Y");
    putMacro("UNIT_SUPPORT_LEVEL", "1");
    putMacro("SUPPORT_SPLASH_VAST", "Y");
    putMacro("SUPPORT_SPLASH2_VAST", "Y");
    putMacro("SUPPORT_DECISION_TIME", "Y");
    putMacro("VIDEO_COMPATIBILITY", DeviceInfo2.getCodecProfiles());

    putMacro("UG", adContext.getUserGroup());

    putMacro("VPAID_SCRIPT_VERSION", DeviceInfo3.getVpaidScriptVersion());
  }

  /**
   * If encoding throws, UA is already stored and only UA_ENC is missing; a null agent, for
   * instance, stores UA as an empty string and then fails in URLEncoder.encode.
   */
  public void addUserAgent(String ua) {
    try {
      putMacro("UA", ua);
      putMacro("UA_ENC", URLEncoder.encode(ua, "utf-8"));
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  /**
   * Only reached for names in TIME_MACROS, so the final empty-string branch is a fallback.
   * CACHEBUSTER and NOW give the same value, while ELAPSED_TIME and UNIX_TIME each read their own
   * clock method.
   */
  private String resolveTimeMacro(String name) {
    if (name.equals("CACHEBUSTER")) {
      return String.valueOf(clock.getCurrentTime());
    } else if (name.equals("NOW")) {
      return String.valueOf(clock.getCurrentTime());
    } else if (name.equals("TIMESTAMP")) {
      String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
      // The pattern uses the default locale and time zone, so the text ends in milliseconds and a
      // numeric zone offset such as +0000.
      return new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date(clock.getCurrentTime()));
    } else if (name.equals("ELAPSED_TIME")) {
      return String.valueOf(clock.getElapsedRealtime());
    } else if (name.equals("UNIX_TIME")) {
      return String.valueOf(clock.getSystemTimeMillis());
    } else {
      return "";
    }
  }

  /**
   * Time names count as present even though they are never in the map.
   */
  public synchronized boolean containsMacro(String name) {
    return TIME_MACROS.contains(name) || values.containsKey(name);
  }

  public synchronized String getMacro(String name) {
    if (TIME_MACROS.contains(name)) {
      return resolveTimeMacro(name);
    } else if (values.containsKey(name)) {
      return values.get(name);
    } else {
      return "";
    }
  }

  public synchronized void putMacro(String key, String value) {
    values.put(key, value == null ? "" : value);
  }

  public synchronized void removeMacro(String key) {
    values.remove(key);
  }
}

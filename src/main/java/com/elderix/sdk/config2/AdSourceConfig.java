/*
 * Turns the ad source configuration JSON into providers keyed by id and units grouped by their
 * provider id, and keeps the inventories array and the app object as raw JSON. parse needs
 * providers, units, inventories and app to be present with the right types. If any is missing or
 * any step throws, it logs the input and returns null rather than a partial config. A provider or
 * unit that fails its own parse is skipped without failing the whole config.
 */
package com.elderix.sdk.config2;

import android.util.SparseArray;

import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSourceConfig {
    public SparseArray<Provider> providers;
    public JSONArray inventories;
    public JSONObject app;
    /**
     * Units are added in array order. A unit whose provider_id has no entry in providers is still
     * kept.
     */
    public SparseArray<List<Unit>> unitsByProvider;
    public long updatedTime;

    public static AdSourceConfig parse(JSONObject in) {
        try {
            AdSourceConfig cfg = new AdSourceConfig();
            JSONArray providers = in.getJSONArray("providers");
            JSONArray units = in.getJSONArray("units");
            cfg.inventories = in.getJSONArray("inventories");
            cfg.app = in.getJSONObject("app");

            cfg.providers = new SparseArray<Provider>();
            for (int i = 0; i < providers.length(); i++) {
                Provider prvd = Provider.parse(providers.getJSONObject(i));
                // A later provider with the same provider_id replaces the earlier one.
                if (prvd != null)
                    cfg.providers.put(prvd.providerId, prvd);
            }

            cfg.unitsByProvider = new SparseArray<List<Unit>>();
            for (int i = 0; i < units.length(); i++) {
                Unit unit = Unit.parse(units.getJSONObject(i));
                if (unit != null) {
                    if (cfg.unitsByProvider.get(unit.providerId) == null) {
                        List<Unit> unitsTemp = new ArrayList<Unit>();
                        cfg.unitsByProvider.put(unit.providerId, unitsTemp);
                    }
                    cfg.unitsByProvider.get(unit.providerId).add(unit);
                }
            }

            // Optional, and 0 when absent.
            cfg.updatedTime = in.optLong("updated_time", 0);

            return cfg;
        } catch (Exception e) {
            Logger.logException(e);
            try {
                // A null input fails at the first getJSONArray, and this branch logs that case
                // instead of the JSON.
                if (in != null)
                    Logger.debug(in.toString());
                else
                    Logger.debug("AdSourceCfg is null !");
            } catch (Exception e1) {
                Logger.logException(e1);
            }
            return null;
        }
    }
}

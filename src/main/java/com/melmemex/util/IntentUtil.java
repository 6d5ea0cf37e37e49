/*
 * Builds an Android Intent from a semicolon-separated text string. getIntentFromStr checks that
 * the string starts with the "#Intent" marker, splits it on ';', and passes each piece to
 * setVariables. setVariables then sets an action, a component or an integer extra on the one
 * shared Intent.
 */
package com.melmemex.util;

import android.content.ComponentName;
import android.content.Intent;

public class IntentUtil {

    public static final String INTENT = "#Intent";
    public static final String ACTION = "action=";
    public static final String COMPONENT = "component=";
    public static final String INTDATA = "i.";
    public static final String END = "end";

    public static void setVariables(String intentData, Intent intent){
        // The marker and "end" pieces carry no data and are skipped, and pieces with an unknown
        // prefix are ignored as well.
        if (!intentData.equals(INTENT) && !intentData.equals(END)){
            if (intentData.startsWith(ACTION)){
                intent.setAction(intentData.substring(INTENT.length()));
            }
            else if (intentData.startsWith(COMPONENT)){
                String componentInfo = intentData.substring(COMPONENT.length());
                // Expects "package/class". A piece without '/' leaves component[1] out of range
                // and throws.
                String[] component = componentInfo.split("/");
                intent.setComponent(new ComponentName(component[0], component[1]));
            }
            else if(intentData.startsWith(INTDATA)){
                String variableInfo = intentData.substring(INTDATA.length());
                String[] variable = variableInfo.split("=");
                // "i.count=3" puts the Integer extra "count" = 3. A non-numeric value throws
                // NumberFormatException.
                intent.putExtra(variable[0], Integer.valueOf(variable[1]));
            }
        }
    }

    public static Intent getIntentFromStr(String intentData){
        // Stays null when the string lacks the leading marker, so callers must handle a null
        // result.
        Intent resultIntent = null;
        if (intentData.startsWith(INTENT)){
            resultIntent = new Intent();
            // "#Intent;action=X;end" splits into three pieces: the marker, the action and the end
            // token.
            String[] intentInfos = intentData.split(";");
            for (String intentInfo : intentInfos){
                setVariables(intentInfo, resultIntent);
            }
        }

        return resultIntent;
    }
}

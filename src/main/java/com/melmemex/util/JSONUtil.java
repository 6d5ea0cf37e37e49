/*
 * Reads an entire file or stream as text and parses it as a JSON array or JSON object. Each
 * variant collects characters in 512-char chunks into a StringBuilder and then hands the whole
 * string to the org.json parser. The path variants open and close their own FileInputStream. The
 * stream variants close the reader that wraps the caller's stream, which also closes that stream.
 * Every I/O and parse error is swallowed, so a null return can mean a missing file, a read failure
 * or malformed JSON. InputStreamReader is built without a charset, so the platform default
 * encoding is used.
 */
package com.melmemex.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    public static JSONArray getJSonArrayFromFile(String filePath){
        FileInputStream fin = null;
        InputStreamReader jsonReader = null;
        JSONArray jsonArray = null;
        try{
            fin = new FileInputStream(filePath);
            jsonReader = new InputStreamReader(fin);

            char[] buffer = new char[512];
            StringBuilder jsonBuilder = new StringBuilder();
            int len = 0;
            // read returns -1 at end of input, and any non-positive count ends the loop.
            while ((len = jsonReader.read(buffer)) > 0){
                jsonBuilder.append(buffer, 0, len);
            }
            // Throws JSONException if the text is not a top-level array, which leaves jsonArray
            // null.
            jsonArray = new JSONArray(jsonBuilder.toString());
        } catch (FileNotFoundException fne) {
        } catch (IOException ie) {
        } catch (JSONException e){
        } finally {
            // Each close is null-checked because construction may have failed before that object
            // existed.
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
            }
        }

        return jsonArray;
    }

    public static JSONArray getJSonArrayFromFile(InputStream fin){
        InputStreamReader jsonReader = null;
        JSONArray jsonArray = null;
        try{
            // The caller owns the stream's source, but this method closes it in the finally block.
            jsonReader = new InputStreamReader(fin);

            char[] buffer = new char[512];
            StringBuilder jsonBuilder = new StringBuilder();
            int len = 0;
            while ((len = jsonReader.read(buffer)) > 0){
                jsonBuilder.append(buffer, 0, len);
            }
            // Same parsing step as the path variant; malformed text yields a null result.
            jsonArray = new JSONArray(jsonBuilder.toString());
        } catch (FileNotFoundException fne) {
        } catch (IOException ie) {
        } catch (JSONException e){
        } finally {
            try {
                // Closing the reader also closes the caller's stream, so the stream cannot be
                // reused afterwards.
                jsonReader.close();
            } catch (IOException e) {
            }
        }

        return jsonArray;
    }

    public static JSONObject getJSonObjectFromFile(String filePath){
        FileInputStream fin = null;
        InputStreamReader jsonReader = null;
        JSONObject jsonObject = null;
        try{
            fin = new FileInputStream(filePath);
            jsonReader = new InputStreamReader(fin);

            char[] buffer = new char[512];
            StringBuilder jsonBuilder = new StringBuilder();
            int len = 0;
            while ((len = jsonReader.read(buffer)) > 0){
                jsonBuilder.append(buffer, 0, len);
            }
            // Requires a top-level JSON object. An array or malformed text leaves jsonObject null.
            jsonObject = new JSONObject(jsonBuilder.toString());
        } catch (FileNotFoundException fne) {
        } catch (IOException ie) {
        } catch (JSONException e){
        } finally {
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
                if (fin != null) {
                    // Closing fin after the reader covers the case where the reader was never
                    // created.
                    fin.close();
                }
            } catch (IOException e) {
            }
        }

        return jsonObject;
    }

    public static JSONObject getJSonObjectFromFile(InputStream fin){
        InputStreamReader jsonReader = null;
        JSONObject jsonObject = null;
        try{
            jsonReader = new InputStreamReader(fin);

            char[] buffer = new char[512];
            StringBuilder jsonBuilder = new StringBuilder();
            int len = 0;
            while ((len = jsonReader.read(buffer)) > 0){
                jsonBuilder.append(buffer, 0, len);
            }
            // Any parse failure is swallowed, so the caller sees only a null return.
            jsonObject = new JSONObject(jsonBuilder.toString());
        } catch (FileNotFoundException fne) {
        } catch (IOException ie) {
        } catch (JSONException e){
        } finally {
            try {
                // Closes the wrapped caller stream along with the reader.
                jsonReader.close();
            } catch (IOException e) {
            }
        }

        return jsonObject;
    }
}

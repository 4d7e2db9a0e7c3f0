/*
 * Stand-in for the Tauri host's JSArray: a JSON array handed to the web layer.
 */
package app.tauri.plugin;

import org.json.JSONArray;

public class JSArray extends JSONArray {
}

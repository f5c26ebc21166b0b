/*
 * Common envelope for JSON replies read by Gson: a status, a msg text and a data payload of any
 * shape. Subclasses add fields to it, isSuccess checks the status, and getParsedData hands the
 * payload on as text or as org.json types.
 */
package model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String message;
    @SerializedName("data")
    private Object data;

    // Returns data as-is when it is a String, otherwise as a JSONObject or JSONArray
    public Object getParsedData() {
        if(data instanceof  String) {
            return data;
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(data);
        Object json = null;
        try {
            json = new JSONTokener(jsonString).nextValue();
            if( json instanceof  JSONObject) {
                return (JSONObject) json;
            }else if(json instanceof  JSONArray) {
                return (JSONArray) json;
            }
        } catch (JSONException e) {

        }
        // This is reached for null data, plain numbers or booleans, and text that org.json cannot
        // parse.
        return null;
    }


    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // This is an exact, case-sensitive match, and a missing status counts as failure.
        return status != null && status.equals("success");
    }

    public void setData(String data) {
        this.data = data;
    }
}

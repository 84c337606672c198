/*
 * Turns the "hotlines" array of a response body into a list of AddressItem objects, one per JSON
 * object element, kept in array order.
 */
package com.zenroto.loan.response;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.net.ApiResponse;
import com.zenroto.loan.model.AddressItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotlinesResponse extends ApiResponse{
    private List<AddressItem> hotlines = new ArrayList<>();

    public HotlinesResponse(String body) throws JSONException {
        super(body);
        if(body != null){
            JSONArray array = getJsonArray("hotlines");
            if(array != null){
                for(int i=0; i<array.length(); ++i){
                    JSONObject json = array.optJSONObject(i);
                    // optJSONObject returns null for an element that is not a JSON object, and
                    // those are skipped, so [{...}, 5, {...}] yields two items.
                    if(json != null) {
                        hotlines.add(new AddressItem(json));
                    }
                }
            }
        }
    }

    /**
     * Returns the field itself, so callers share the same list; it is empty when the body or the
     * array is null.
     */
    public List<AddressItem> getHotlines() {
        return hotlines;
    }
}

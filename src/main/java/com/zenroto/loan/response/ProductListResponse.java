/*
 * Builds a list of Product objects, one for each JSON object in the body's "data" array, in array
 * order, after ApiResponse has parsed the body.
 */
package com.zenroto.loan.response;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.net.ApiResponse;
import com.zenroto.loan.model.Product;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListResponse extends ApiResponse {
    private List<Product> products = new ArrayList<>();

    public ProductListResponse(String body) throws JSONException {
        super(body);
        if(body != null){
            JSONArray array = getJsonArray("data");
            if(array != null){
                for(int i = 0; i < array.length(); ++i){
                    JSONObject json = array.optJSONObject(i);
                    // Non-object elements are dropped, so [{...}, null, {...}] gives two products;
                    // a missing array or null body leaves the list empty.
                    if(json != null) {
                        products.add(new Product(json));
                    }
                }
            }
        }
    }

    public List<Product> getProducts() {
        return products;
    }
}

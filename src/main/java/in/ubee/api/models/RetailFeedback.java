package in.ubee.api.models;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's report of a retail at a place: the scan fix taken there, the address given for it,
 * the retail id and the id of the reporting app.
 */
public class RetailFeedback {

    private final LocationFix fix;
    private final AddressData address;
    private final String retailId;
    private final String appId;

    public RetailFeedback(LocationFix fix, AddressData address, String retailId, String appId) {
        this.fix = fix;
        this.address = address;
        this.retailId = retailId;
        this.appId = appId;
    }

    /**
     * @return {"retail_id", "app_id", "address":{country,street,city,postal_code},
     * "location":{"lat","lng","time","source"}}; absent parts are left out
     */
    public JSONObject parseToJSON() throws JSONException, InvalidMappingException {
        JSONObject json = new JSONObject();
        // putOpt leaves out a null retail id or app id.
        json.putOpt("retail_id", retailId);
        json.putOpt("app_id", appId);
        // The address given here is written, not the fix's own one.
        if (address != null) {
            json.put("address", address.parseToJSON());
        }
        if (fix != null) {
            // A fix without a platform location still writes "location", with lat, lng and time
            // all 0.
            json.put("location", new JSONObject()
                    .put("lat", fix.getLatitude())
                    .put("lng", fix.getLongitude())
                    .put("time", fix.getTime())
                    .putOpt("source", fix.getSource()));
        }
        return json;
    }
}

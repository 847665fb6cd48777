/*
 * Holds one flag telling whether ads are trusted. The field is marked for the JSON key "trusted",
 * the JSON constructor leaves the mapping to ModelBase, and the empty constructor leaves the flag
 * false.
 */
package in.ubee.api.ads.core;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import org.json.JSONObject;

public final class TrustedAdConfig extends ModelBase {

    @ModelBase.JsonField(key = "trusted")
    private boolean trusted;

    public TrustedAdConfig() {
    }

    public TrustedAdConfig(JSONObject json) throws InvalidMappingException {
        super(json);
    }

    public boolean isTrusted() {
        return trusted;
    }
}

package in.ubee.api.models;

import android.location.Address;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import org.json.JSONObject;

/**
 * Postal address of a place; a null field means unknown.
 */
public class AddressData extends ModelBase {

    @JsonField(key = "country")
    private String country;

    @JsonField(key = "street")
    private String street;

    @JsonField(key = "city")
    private String city;

    @JsonField(key = "postal_code")
    private String postalCode;

    /**
     * Any argument may be null; a null field stays unknown.
     */
    public AddressData(String country, String street, String city, String postalCode) {
        this.country = country;
        this.street = street;
        this.city = city;
        this.postalCode = postalCode;
    }

    /**
     * Country is the ISO code; the city falls back to the sub-admin area when no locality is known.
     */
    public AddressData(Address address) {
        // If both locality and sub-admin area are null, the city is null too.
        this(address.getCountryCode(), address.getThoroughfare(),
                address.getLocality() != null ? address.getLocality() : address.getSubAdminArea(),
                address.getPostalCode());
    }

    /**
     * Throws InvalidMappingException when the JSON cannot be mapped onto the fields.
     */
    public AddressData(JSONObject json) throws InvalidMappingException {
        super(json);
    }

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }
}

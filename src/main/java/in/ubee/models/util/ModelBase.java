package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base of the JSON models: fields marked with {@link JsonField} are filled from, and written to,
 * the JSON key the annotation names.
 */
public abstract class ModelBase {

    /**
     * RUNTIME retention is required, since Serialization reads this annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonField {
        String key();
    }

    /**
     * For models built in code; their fields keep Java defaults until set.
     */
    protected ModelBase() {
    }

    protected ModelBase(JSONObject json) throws InvalidMappingException {
        if (json == null) {
            throw new InvalidMappingException("Missing json for " + getClass().getSimpleName());
        }
        // Any failure, a type mismatch or a reflection error, becomes InvalidMappingException;
        // fields set before the failure keep their values.
        try {
            Serialization.fromJSON(this, json);
        } catch (Exception e) {
            throw new InvalidMappingException(getClass().getSimpleName() + " mapping has failed: " + e.getMessage(), e);
        }
    }

    public JSONObject parseToJSON() throws InvalidMappingException {
        try {
            return Serialization.toJSON(this);
        } catch (Exception e) {
            throw new InvalidMappingException(getClass().getSimpleName() + " serialization has failed: " + e.getMessage(), e);
        }
    }
}

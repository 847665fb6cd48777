package in.ubee.private_;

import android.content.Context;

import in.ubee.api.location.LocationClient;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.CrowdSourcing;
import in.ubee.models.RetailMap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches state of the current map: scale, rotation, crowd-sourcing level and retail maps.
 */
public class MapState implements CrowdSourcing.Levels {

    private static final String LOG_TAG = LogTags.tagFor(MapState.class);

    private Double rotation;
    private Double scale;
    private String mapId;
    private List<RetailMap> retailMaps;
    private final Context context;
    private Double latitude;
    private Double longitude;
    /**
     * Zero after clear, and compared against the FULL and BASIC levels.
     */
    private int csLevel;

    /**
     * Construct a state. No data is present until {@link #load(JSONObject, String)} is called
     * @param context application context
     */
    public MapState(Context context) {
        this.context = context;
    }

    public void clear() {
        scale = null;
        rotation = null;
        mapId = null;
        retailMaps = null;
        latitude = null;
        longitude = null;
        csLevel = 0;
    }

    public void load(JSONObject json, String mapId) {
        try {
            // Clearing first means a key missing from json stays absent rather than keeping the
            // previous map's value.
            clear();
            setMapId(mapId);
            if (json != null) {
                if (json.has("map_scale")) {
                    scale = json.getDouble("map_scale");
                }
                if (json.has("rotation")) {
                    // Stored in radians, which is how getRotation and toMapCoordinates use it.
                    rotation = Math.toRadians(json.getDouble("rotation"));
                }
                if (json.has("cs_level")) {
                    csLevel = json.getInt("cs_level");
                }
                if (json.has("lat")) {
                    setLatitude(json.getDouble("lat"));
                }
                if (json.has("lng")) {
                    setLongitude(json.getDouble("lng"));
                }
            }
        } catch (JSONException e) {
            // Not interesting
        }
    }

    public double getMapScale() {
        // Without a scale, distances pass through unchanged with factor 1.
        return scale != null ? scale : 1.0d;
    }

    public boolean isFullLevel() {
        return csLevel >= FULL.intValue();
    }

    public boolean isBasicLevel() {
        return csLevel >= BASIC.intValue();
    }

    public double getRotation() {
        return rotation != null ? rotation : 0.0d;
    }

    /**
     * Transform location to map-specific distances
     * @param length distance in meters
     * @return distance in meters scaled to map
     */
    public double scaleToMap(double length) {
        return getMapScale() * length;
    }

    public boolean isLoaded() {
        // Retail maps arrive by a second request after load. A map therefore counts as loaded only
        // once both requests have succeeded.
        return
            rotation != null &&
            scale != null &&
            retailMaps != null;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public List<RetailMap> getRetailMaps() {
        return retailMaps;
    }

    public void setRetailMaps(List<RetailMap> retailMaps) {
        this.retailMaps = retailMaps;
    }

    public Vector2 toMapCoordinates(Vector2 vector) {
        Vector2 f = new Vector2(vector.getX(), vector.getY());
        f.rotate(getRotation());
        // After rotating, (x, y) becomes (-y, x), a quarter turn counter-clockwise. Example: (1,
        // 0) with rotation 0 and scale 2 gives (0, 2).
        f.set(-f.getY(), f.getX());
        f.scale(getMapScale());
        return f;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    private void fetchMap(final String mapId) throws AdRequestException {
        clear();
        if (mapId != null) {
            // mapId is set before the request returns, so further fixes from the same source do
            // not refetch while it is in flight.
            setMapId(mapId);
            LocationClient.getInstance(context).fetchRetailInfo(mapId, new AdCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    load(response, mapId);
                    fetchRetailMaps(mapId);
                }

                @Override
                public void onError(AdRequestException e) {

                }
            });
        }
    }

    /**
     * Request maps from server
     *
     * @param mapId map id
     */
    private void fetchRetailMaps(String mapId) {
        LocationClient.getInstance(context).fetchRetailMaps(mapId, new AdCallback<List<RetailMap>>() {
            @Override
            public void onSuccess(List<RetailMap> response) {
                setRetailMaps(response);
            }

            @Override
            public void onError(AdRequestException e) {
            }
        });
    }

    public void refreshMap(AdLoadListener location) {
        try {
            if (isMapChanged(location)) {
                fetchMap(location.getSource());
            }
        } catch (AdRequestException e) {
        }
    }

    private boolean isMapChanged(AdLoadListener location) {
        return
            getMapId() != location.getSource() &&
                (getMapId() == null || !getMapId().equals(location.getSource()));
    }

}

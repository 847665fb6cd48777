package in.ubee.api.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Tells which providers took part in a location result and how each of them fared.
 */
public class ReportMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by provider, so each provider has at most one entry.
     */
    private final HashMap<ProviderSet.Provider, ProviderSet> providers = new HashMap<ProviderSet.Provider, ProviderSet>();

    /**
     * Adds a provider; a later one for the same provider replaces the earlier.
     */
    public void addProvider(ProviderSet provider) {
        // The argument must not be null.
        providers.put(provider.getProvider(), provider);
    }

    /**
     * @return the provider's state, or null when it was not reported
     */
    public ProviderSet getProvider(ProviderSet.Provider provider) {
        return providers.get(provider);
    }
}

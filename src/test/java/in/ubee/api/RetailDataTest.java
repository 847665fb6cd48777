package in.ubee.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import in.ubee.api.ads.AdType;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.models.AddressData;
import in.ubee.api.models.NativeAdModel;
import in.ubee.api.models.RetailFeedback;
import in.ubee.api.profile.UserData;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapDocument;
import in.ubee.models.Store;
import in.ubee.models.util.ModelBase;
import in.ubee.private_.AdCallback;
import in.ubee.private_.AdConfigException;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.Graph;
import in.ubee.private_.NetworkUnavailableException;
import in.ubee.private_.Node;
import in.ubee.private_.ProductParser;
import in.ubee.private_.XmlNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** UbeeClient's retail data calls against the data stand-in (stubs/standin/retail-data.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetailDataTest {

    private Application app;
    private StandInServer server;
    private UbeeClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        server = StandInServer.start();
        // The keys as SdkInitializer installs them (Ubee.init runs once per process, these tests share one).
        ModelProvider.resetMapsCredentials(app, "maps-key", "maps-secret");
        ModelProvider.resetAdsCredentials(app, "ads-key", "ads-secret");
        ConnectionChecker.configure(app, true, true);
        client = client(UbeeOptions.newInstance(app));
    }

    /** A client built for this test's Application (the process-wide singleton outlives it). */
    private UbeeClient client(UbeeOptions options) throws Exception {
        // The static singleton is cleared through reflection so that getInstance builds a client
        // with these options. The field name must match.
        Field instance = UbeeClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return UbeeClient.getInstance(app, options);
    }

    @Test
    public void retailsAndNearestRetailsOfAnOfferAd() throws Exception {
        Result<List<Retail>> all = new Result<>();
        client.getRetails(all);
        assertEquals(asList("paulista-mall", "augusta-market", "copacabana-store"), values(all.get(), "id"));

        JSONObject offer = new JSONObject().put("id", "offer-1").put("nearest_retails_url", server.baseUrl() + "/retails/nearest");
        Result<List<Retail>> near = new Result<>();
        client.getNearestRetails(new NativeAdModel(offer, AdType.NATIVE_OFFER).toAd(), -23.56, -46.657, 2000, near);
        assertEquals(asList("paulista-mall", "augusta-market"), values(near.get(), "id"));

        Result<List<Retail>> notOffer = new Result<>();
        // The same JSON typed as a non-offer ad has no nearest retails and fails with
        // AdvertisementRequestException.
        client.getNearestRetails(new NativeAdModel(offer, AdType.NATIVE_LARGE).toAd(), -23.56, -46.657, 2000, notOffer);
        assertTrue(notOffer.error() instanceof AdvertisementRequestException);
    }

    @Test
    public void retailDetailsAreAGraphOfLinkedProducts() throws Exception {
        Result<Graph<ProductParser>> details = new Result<>();
        client.getRetailDetails("paulista-mall", details);
        List<Node<ProductParser>> nodes = details.get().getNodes();
        assertEquals(3, nodes.size());
        // Node 0's first edge leads to node 1 with weight 5.
        assertEquals(nodes.get(1), nodes.get(0).getEdges().get(0).getTarget());
        assertEquals(5.0, nodes.get(0).getEdges().get(0).getWeight(), 1e-9);
        assertEquals(2, nodes.get(1).getEdges().size());
        assertEquals(1, nodes.get(2).getEdges().size()); // its link to an unknown product is dropped
    }

    @Test
    public void storesAndCategoriesInTheAskedLocale() throws Exception {
        Result<List<Store>> stores = new Result<>();
        client.getStores("paulista-mall", new Locale("pt", "BR"), stores);
        assertEquals(asList("Padaria", "Farmácia"), values(stores.get(), "name"));

        Result<List<Category>> categories = new Result<>();
        client.getCategories(app, Locale.US, categories);
        assertEquals(asList("clothing", "food", "pharmacy"), values(categories.get(), "id"));
    }

    @Test
    public void retailMapsAndAMapDocument() throws Exception {
        Result<List<RetailMap>> maps = new Result<>();
        client.getRetailMaps("paulista-mall", maps);
        assertEquals(asList("p-ground"), values(maps.get(), "id"));

        Result<RetailMapDocument> document = new Result<>();
        client.getRetailMapData("paulista-mall", "p-ground", true, document);
        XmlNode root = document.get().getRoot();
        assertEquals("map", root.getName());
        assertEquals("40", root.getAttributes().get("width"));
        assertEquals(2, root.getChildren().size());
        assertEquals("area", root.getChildren().get(1).getName());
        assertEquals("p-pharmacy", root.getChildren().get(1).getAttributes().get("id"));
    }

    @Test
    public void imagesAndText() throws Exception {
        Result<Bitmap> logo = new Result<>();
        client.getRetailImageById("paulista-mall", false, logo);
        // The values are compared as one list, so a failure shows all three. 0xFF1E88E5 is an
        // opaque ARGB pixel.
        assertEquals(asList(16, 8, 0xFF1E88E5), asList(logo.get().getWidth(), logo.get().getHeight(), logo.get().getPixel(3, 3)));

        Result<Bitmap> byUrl = new Result<>();
        client.getImage(server.baseUrl() + "/retails/augusta-market/image", byUrl);
        assertEquals(0xFFE53935, byUrl.get().getPixel(0, 0));

        Result<Bitmap> byImageId = new Result<>(); // an image id, served by the ads stand-in's /images
        client.getRetailImage("paulista-mall.png", false, byImageId);
        assertEquals(4, byImageId.get().getWidth());

        String text = server.baseUrl() + "/retails/paulista-mall/description?locale=pt_BR";
        Result<String> description = new Result<>();
        client.getString(text, description);
        assertEquals("Centro de compras na Avenida Paulista, com praça de alimentação.", description.get());

        Result<Bitmap> notAnImage = new Result<>();
        // A text response cannot be decoded as an image and comes back as UbeeAPIException.
        client.getImage(text, notAnImage);
        assertTrue(notAnImage.error() instanceof UbeeAPIException);
    }

    @Test
    public void feedbackAndProfileReachTheServer() throws Exception {
        AddressData address = new AddressData("BR", "Avenida Paulista 1000", "São Paulo", "01310-100");
        Result<Void> report = new Result<>();
        client.reportRetail(new RetailFeedback(null, address, "paulista-mall", "ads-key"), report);
        assertNull(report.get());
        // The report body nests the retail under "retail", with the address inside it.
        JSONObject sent = last(server.calls("/reports/retail")).json().getJSONObject("retail");
        assertEquals(asList("paulista-mall", "São Paulo"), asList(sent.getString("retail_id"), sent.getJSONObject("address").getString("city")));

        Result<Void> unknown = new Result<>();
        client.reportRetail(new RetailFeedback(null, address, "no-such-retail", "ads-key"), unknown);
        // An unknown retail makes the server answer 404, and that shows in the failure message.
        assertTrue(unknown.error().getMessage().contains("HTTP 404"));

        Result<Void> profile = new Result<>();
        client.uploadProfile(new UserData(app), profile);
        assertNull(profile.get());
        assertEquals(app.getPackageName(), last(server.calls("/profile")).json().getString("app_package_name"));
    }

    @Test
    public void cachedCopyServesDefaultForceUpdateRefetchesWithinTheCacheSize() throws Exception {
        String path = "/retails/copacabana-store/maps/c-main";
        // The calls made so far are the baseline, since the server keeps calls across tests.
        int sent = server.calls(path).size();
        fetchMapDocument(true);
        // The fetch that does not force revalidation is served from the cache, so only one request
        // is added.
        fetchMapDocument(false);
        assertEquals(sent + 1, server.calls(path).size());
        // Forcing revalidation fetches again even though a copy is cached.
        fetchMapDocument(true);
        assertEquals(sent + 2, server.calls(path).size());

        UbeeOptions options = UbeeOptions.getInstance(app);
        options.setCacheSize(16); // smaller than the document: nothing is kept
        try {
            // A new client is built so that the new cache size applies.
            client = client(options);
            fetchMapDocument(false);
            fetchMapDocument(false);
            // Both fetches reach the server, because nothing was cached.
            assertEquals(sent + 4, server.calls(path).size());
        } finally {
            // The cache size is restored and a client rebuilt, so later tests get a caching client
            // again.
            options.setCacheSize(10 * 1024 * 1024);
            client(options);
        }
    }

    @Test
    public void errorsComeBackTyped() throws Exception {
        Result<List<Store>> noRetail = new Result<>();
        client.getStores("no-such-retail", Locale.US, noRetail);
        assertTrue(noRetail.error() instanceof RetailException);

        Result<RetailMapDocument> noMap = new Result<>();
        client.getRetailMapData("paulista-mall", "p-roof", false, noMap);
        assertTrue(noMap.error() instanceof RetailMapException);

        Result<Graph<ProductParser>> badArgument = new Result<>();
        // An empty retail id is rejected with AdConfigException.
        client.getRetailDetails("", badArgument);
        assertTrue(badArgument.error() instanceof AdConfigException);

        // With no active network, the client reports NetworkUnavailableException. This runs last
        // because the change lasts for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Result<List<Retail>> offline = new Result<>();
        client.getRetails(offline);
        assertTrue(offline.error() instanceof NetworkUnavailableException);
    }

    private void fetchMapDocument(boolean mustRevalidate) throws Exception {
        Result<RetailMapDocument> document = new Result<>();
        client.getRetailMapData("copacabana-store", "c-main", mustRevalidate, document);
        assertNotNull(document.get());
    }

    private static List<String> values(List<? extends ModelBase> models, String key) throws Exception {
        List<String> values = new ArrayList<>();
        for (ModelBase model : models) {
            // Each model is serialized, and the value under the key is read back as a string.
            values.add(model.parseToJSON().getString(key));
        }
        return values;
    }

    private static StandInServer.Call last(List<StandInServer.Call> calls) {
        // This throws if no call was recorded.
        return calls.get(calls.size() - 1);
    }

    /** Waits for the one answer of a call. */
    private static final class Result<T> extends AdCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        private T value;
        private AdRequestException error;

        @Override
        public void onSuccess(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onFailure(AdRequestException e) {
            error = e;
            done.countDown();
        }

        /**
         * Waits up to 10 s, rethrows a failure, and otherwise returns the value, which may be null
         * for Void calls.
         */
        T get() throws Exception {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Waits up to 10 s and fails the test unless the call failed.
         */
        AdRequestException error() throws Exception {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            assertNotNull("no failure", error);
            return error;
        }
    }
}

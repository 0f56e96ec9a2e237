package studio.photo.core.ui.collage.util;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import filter.selfie.camera.photo.stickers.R;
import photolib.editor.core.collage.common.util.BitmapUtils;

/**
 * Process-wide state. shopConfig stays null until the sticker-shop catalogue has been loaded, and
 * the shop opens only once it is set.
 */
public class AppState {
    public static ShopConfig shopConfig = null;

    /**
     * Loads the catalogue in the background into shopConfig, unless it is loaded already. The shop
     * folder is the "shop_url" preference, else the shop_url string: http://127.0.0.1:8311/ gives
     * http://127.0.0.1:8311/catalogue.json. A failed load leaves shopConfig null.
     */
    public static void loadShopConfig(Context context) {
        if (shopConfig != null) {
            return;
        }
        final String shopUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shop_url", context.getString(R.string.shop_url));
        new AsyncTask<Void, Void, ShopConfig>() {
            @Override
            public ShopConfig doInBackground(Void... params) {
                try {
                    return new ShopConfig(shopUrl, new String(ShopConfig.read(shopUrl + "catalogue.json"), "UTF-8"));
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(ShopConfig result) {
                if (result != null) {
                    shopConfig = result;
                }
            }
        }.execute();
    }

    /**
     * The sticker-shop catalogue: one entry per sticker pack, by name, and the sticker files of
     * each pack, read from the shop folder by file name.
     */
    public static class ShopConfig {
        public String shopUrl;
        public ArrayList<String> items = new ArrayList<>();
        public HashMap<String, ArrayList<String>> files = new HashMap<>();

        // json: {"packs": [{"name": "Dots", "files": ["dots_pink.png", "dots_ring.png"]}, ...]}
        public ShopConfig(String shopUrl, String json) throws JSONException {
            this.shopUrl = shopUrl;
            JSONArray packs = new JSONObject(json).getJSONArray("packs");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                JSONArray names = pack.getJSONArray("files");
                ArrayList<String> files = new ArrayList<>();
                for (int j = 0; j < names.length(); j++) {
                    files.add(names.getString(j));
                }
                this.items.add(pack.getString("name"));
                this.files.put(pack.getString("name"), files);
            }
        }

        public ArrayList<String> getItems() {
            return this.items;
        }

        // A file of the shop folder, e.g. "dots_pink.png".
        public byte[] download(String file) throws IOException {
            return read(this.shopUrl + file);
        }

        // The body of a 200 answer; any other answer is an IOException.
        public static byte[] read(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(url + " answered " + connection.getResponseCode());
                }
                return BitmapUtils.readBytes(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
    }
}

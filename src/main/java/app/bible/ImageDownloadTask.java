/*
 * Finds which pushed images the device still lacks and downloads up to two of them into
 * app-private storage. doInBackground only queues a POST to the server's push/img/ endpoint on a
 * Volley queue that every run shares. The reply goes to parseImageNames, which returns the names
 * missing locally, and downloadImages queues an ImageRequest for the first two of them. saveBitmap
 * then writes each decoded bitmap as a JPEG under a .nomedia name. Both kinds of request send the
 * same request key and package name: as a form body for the POST, and as query parameters for the
 * image GET.
 */
package app.bible;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sysavan.BibleApplication;
import com.sysavan.R;
import com.sysavan.jvsnasking.TreasurTsuck;
import com.sysavan.lamenvpkqh.AnalyticsTracker;
import com.sysavan.lamenvpkqh.AppHelper;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no inputs and returns no result; after the first request is queued, all further work
 * happens in Volley callbacks rather than on the task's thread.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
    private final AppHelper appHelper;
    private final AnalyticsTracker logger;
    /**
     * Created lazily by requestQueue and kept for the life of the process, so later tasks reuse
     * it.
     */
    private static RequestQueue sharedQueue;

    public ImageDownloadTask(TreasurTsuck activity) {
        appHelper = AppHelper.INSTANCE;
        logger = AnalyticsTracker.INSTANCE;
        new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Returns as soon as the list request is queued; the downloads finish later through the
        // queue.
        fetchImageList(BibleApplication.getAppContext());
        return null;
    }

    /**
     * Reads the comma-separated "img" value from the JSON reply and prefixes each entry with img_,
     * so {"img":"3,7"} yields img_3 and img_7. A name is kept only when the image is not available
     * and neither its .jpg nor its .nomedia file exists, which matches the name saveBitmap writes.
     * Bad JSON or a missing key is logged and gives an empty list.
     */
    public ArrayList<String> parseImageNames(Context context, String data) {
        ArrayList<String> list = new ArrayList<>();
        String imgs = null;
        JSONObject jObject;
        try {
            jObject = new JSONObject(data);
            // An empty object {} skips the lookup, leaving imgs null and the list empty.
            if (jObject.length() != 0) {
                try {
                    imgs = String.valueOf(jObject.get("img"));
                } catch (JSONException e) {
                    logger.logEvent(context, "Save img", "Parse json img", "Error: " + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            logger.logEvent(context, "Save img", "Parse json img", "Error: " + e.toString());
            e.printStackTrace();
        }
        if (imgs != null && !imgs.equals("")) {
            String[] imgs_arr = imgs.split(",");
            if (imgs_arr.length > 0) {
                for (String name : imgs_arr) {
                    name = "img_" + name;
                    if (!appHelper.isImageAvailable(context, name) && !appHelper.fileExists(context, name + ".jpg") && !appHelper.fileExists(context, name + ".nomedia"))
                        list.add(name);
                }
            }
        }
        return list;
    }

    private void fetchImageList(Context context) {
        if (appHelper.isNetworkAvailable(context)) {
            String url = context.getResources().getString(R.string.server_url) + "push/img/";
            // Volley delivers onResponse on the main thread by default, so parsing and queuing the
            // downloads run there.
            Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    try {
                        // Turns the text into ISO-8859-1 percent escapes and decodes those escapes
                        // as UTF-8, so the body's bytes are read again as UTF-8 text.
                        String utf_8 = URLDecoder.decode(URLEncoder.encode(data, "iso8859-1"), "UTF-8");
                        ArrayList<String> names = parseImageNames(context, utf_8);
                        downloadImages(context, names);
                    } catch (UnsupportedEncodingException e) {
                        logger.logEvent(context, "Save img", "Find img", "Error: " + e.toString());
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are ignored.
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sent as the form-encoded POST body.
                    params.put("request", appHelper.getRequestKey());
                    params.put("from", context.getPackageName());
                    return params;
                }
            };
            // Tagging with this task lets the queue cancel this run's requests by tag.
            stringRequest.setTag(this);
            requestQueue(context).add(stringRequest);
        }
    }

    private void downloadImages(Context context, ArrayList<String> files) {
        if (appHelper.isNetworkAvailable(context)) {
            RequestQueue queue = requestQueue(context);
            String url;
            ImageRequest request;
            // i is the number of the next download, and null or empty entries do not advance it.
            // With ["", img_3, img_7, img_9] the loop queues img_3 and img_7 and skips the rest.
            int i = 1;
            // At most two images are requested per run.
            for (String item : files) {
                if (item != null && !item.equals("") && i <= 2) {
                    url = context.getResources().getString(R.string.server_url) + "push/img/" + item + ".jpg";
                    request = createImageRequest(context, url);
                    request.setTag(this);
                    queue.add(request);
                    i++;
                }
            }
        }
    }

    /** One queue serves every run of the task. */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (sharedQueue == null) {
            // Uses the application context because the queue outlives any single caller;
            // synchronized keeps two threads from each creating a queue.
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    private ImageRequest createImageRequest(final Context context, final String imageUrl) {
        // The bitmap is scaled to fit within 1080 by 1080 and decoded as RGB_565, two bytes per
        // pixel.
        ImageRequest request = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // imageUrl is the address without query parameters, so the text after the
                        // last slash is the bare file name, for example img_3.jpg.
                        String image = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
                        saveBitmap(context, response, image);
                    }
                }, 1080, 1080, null, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are ignored.
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", appHelper.getRequestKey());
                params.put("from", context.getPackageName());
                return params;
            }

            // a GET request carries its parameters in the address
            @Override
            public String getUrl() {
                Uri.Builder url = Uri.parse(imageUrl).buildUpon();
                // getParams builds a fresh map on each call, so img_3.jpg becomes
                // img_3.jpg?request=<key>&from=<package>.
                for (Map.Entry<String, String> param : getParams().entrySet()) {
                    url.appendQueryParameter(param.getKey(), param.getValue());
                }
                return url.build().toString();
            }
        };
        return request;
    }

    private void saveBitmap(Context context, Bitmap bitmap, String bitmapName) {
        // img_3.jpg becomes img_3.nomedia; replace changes every occurrence of jpg in the name,
        // not only the extension.
        String name = bitmapName.replace("jpg", "nomedia");
        // Only an empty name falls back to the package name plus a number from
        // appHelper.randomInt(1, 10000).
        if (name.equals("")) {
            name = context.getPackageName() + "-" + appHelper.randomInt(1, 10000) + ".nomedia";
        }
        // Repeats the checks from parseImageNames, so an image saved between the list fetch and
        // this reply is not written again.
        if (!appHelper.isImageAvailable(context, name) && !appHelper.fileExists(context, bitmapName) && !appHelper.fileExists(context, name)) {
            try {
                // MODE_PRIVATE puts the file in the app's own files directory; compress writes
                // JPEG data at quality 85 even though the name ends in .nomedia.
                OutputStream fOutputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
                if (fOutputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);
                    fOutputStream.close();
                }
            } catch (Exception e) {
                logger.logEvent(context, "Save img", "Save img", "Error: " + e.toString());
                System.err.println(e.toString());
            }
        }
    }

}

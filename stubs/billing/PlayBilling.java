// Stand-in for Play billing (not served here): every purchase answers, on the main looper, unpaid.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PlayBilling {
    private PlayBilling() {
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(sku, false));
    }

    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }
}

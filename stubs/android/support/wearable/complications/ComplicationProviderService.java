// Stand-in for android.support.wearable.complications.ComplicationProviderService of the Wearable
// Support Library (not served): a provider of complication data. Here a watch face with one
// complication slot (id EXTRA_COMPLICATION_ID, default 1) filled by this provider asks for data by
// starting the service with ACTION_COMPLICATION_UPDATE_REQUEST; the slot's type is the first of the
// provider's SUPPORTED_TYPES meta-data; the data goes to a ComplicationManager.
package android.support.wearable.complications;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {
    public static final String ACTION_COMPLICATION_UPDATE_REQUEST =
            "android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST";
    public static final String METADATA_KEY_SUPPORTED_TYPES =
            "android.support.wearable.complications.SUPPORTED_TYPES";
    public static final String EXTRA_COMPLICATION_ID =
            "android.support.wearable.complications.EXTRA_COMPLICATION_ID";

    private final IBinder binder = new Binder();

    public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager manager);

    @Override
    public IBinder onBind(Intent intent) {
        // An empty Binder that answers no calls; the library's service returns a binder through
        // which the watch face sends its update requests, so here updates arrive only through
        // onStartCommand.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_COMPLICATION_UPDATE_REQUEST.equals(intent.getAction())) {
            int type = firstSupportedType();
            if (type != 0) {
                onComplicationUpdate(intent.getIntExtra(EXTRA_COMPLICATION_ID, 1), type, new ComplicationManager());
            }
        }
        return START_NOT_STICKY;
    }

    private int firstSupportedType() {
        try {
            ServiceInfo info = getPackageManager().getServiceInfo(
                    new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
            String types = info.metaData != null ? info.metaData.getString(METADATA_KEY_SUPPORTED_TYPES) : null;
            if (types != null && types.split(",")[0].trim().equals("SHORT_TEXT")) {
                return ComplicationData.TYPE_SHORT_TEXT;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: no slot asks for it
        }
        return 0;
    }
}

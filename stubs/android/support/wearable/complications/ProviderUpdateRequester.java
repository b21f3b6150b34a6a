// Stand-in for android.support.wearable.complications.ProviderUpdateRequester of the Wearable
// Support Library (not served): asks for fresh data from a complication provider. The watch face
// side is played by the provider service itself (see ComplicationProviderService): the request
// starts it with ACTION_COMPLICATION_UPDATE_REQUEST.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ProviderUpdateRequester {
    private final Context context;
    private final ComponentName providerComponent;

    public ProviderUpdateRequester(Context context, ComponentName providerComponent) {
        this.context = context;
        this.providerComponent = providerComponent;
    }

    public void requestUpdateAll() {
        Intent intent = new Intent(ComplicationProviderService.ACTION_COMPLICATION_UPDATE_REQUEST);
        intent.setComponent(providerComponent);
        context.startService(intent);
    }
}

/*
 * Holds a Google API client for the Wearable API. Through enableAutoManage the client is tied to a
 * FragmentActivity, so it connects and disconnects with that activity's lifecycle. Once connected,
 * it reports wear status through WearHelper. If the Wearable API is unavailable, it shows a dialog
 * saying Android Wear is required, with a button to its store page, and logs the event. connect
 * can be called repeatedly, because it only starts a connection when none is in progress or
 * established.
 */
package ch.pete.wakeupwell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import ch.pete.wakeupwell.library.WearHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * This class is used to connect to the Wear API.
 */
public class WearConnector implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient apiClient;

    /**
     * The same activity owns the auto-managed client, hosts the dialog and starts the store page.
     */
    private final FragmentActivity activity;

    public WearConnector(FragmentActivity activity) {
        this.activity = activity;

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        // Passing this also routes connection failures to onConnectionFailed. An activity can hold
        // only one auto-managed client with the default id, so each activity should have a single
        // WearConnector.
        builder.enableAutoManage(this.activity, this);
        builder.addConnectionCallbacks(this);
        builder.addApi(Wearable.API);

        apiClient = builder.build();
    }

    public void connect() {
        // Skips the call when a connection is in progress or the Wearable API is already
        // connected, so repeated calls do not start a second attempt.
        if(!apiClient.isConnecting() && !apiClient.hasConnectedApi(Wearable.API))
        {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        WearHelper.reportWearStatus(activity);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The connection has been interrupted.
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // API_UNAVAILABLE means the device lacks the Wearable API, so the user is told instead of
        // an error being recorded. SERVICE_VERSION_UPDATE_REQUIRED is neither shown nor recorded,
        // and every other code goes to Crashlytics.
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            showWearRequiredDialog();
            WearHelper.logDeviceEvent(activity, "wearable_api_unavailable", "mobile");
        } else if (connectionResult.getErrorCode() != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Play Services missing: " + connectionResult));
        }
    }

    private void showWearRequiredDialog() {
        // inform user that this requires android wear
        new AlertDialog.Builder(activity)
                .setMessage(R.string.requires_android_wear)
                .setNeutralButton(R.string.install_android_wear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // An ACTION_VIEW intent lets the store app or a browser open the listing.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.google.android.wearable.app"));
                        activity.startActivity(browserIntent);
                        dialogInterface.dismiss();
                    }
                })
                .show();

        // The screen view is logged when the dialog appears, not when the button is tapped.
        WearHelper.logScreenView("requires android wear", PreferenceManager.getDefaultSharedPreferences(activity), activity);
    }
}

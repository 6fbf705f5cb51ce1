/*
 * Hosts the Cocos2d-x game screen: onCreate sets up the helper wrapper, Firebase, in-app billing,
 * an offline-ads timer and AdMob, and later lifecycle callbacks pass on to the AdMob wrapper and
 * set the ad volume. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * refreshes the purchase inventory. showPrivacyPolicy, shouldRequestPermission and
 * requestPermission form a permission flow, in which the dialog's Next button asks for fine
 * location. A nested messaging service turns incoming notification messages into local
 * notifications through CreativeWrapper.
 */
package com.zenlavex.ririsemutdanbelalang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.IAP;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    
    /**
     * Set in onCreate; while it is still null, showPrivacyPolicy does nothing and
     * shouldRequestPermission returns false.
     */
    Activity activity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = this;
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        CreativeWrapper.initWrapper(this, getResources().getString(R.string.app_name), "", getPackageName(), "Educa+Studio", true);
        FirebaseWrapper.init(this);
        
        //In App Purchases
        IAP.init(this);
        
        //The first parameter is the Activity that you are initiating it with, the second is the timer length
        OfflineAdsActivity.initTimer(this, 3*60);
        
        //Google - AdMob Ads
        AdMobWrapper.initWithAppID(this, "ca-app-pub-0000000000000000~0000000000", true, "");
        AdMobInterstitialAdsWrapper.init(this, "ca-app-pub-0000000000000000/0000000000", R.drawable.android_free_download595, "com.zenlavex.marbeldongeng", true);

        //Refresh purchases when the billing service reports an update
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // The same receiver object is unregistered in onDestroy, so this registration and that
        // call must stay paired.
        registerReceiver(broadcastReceiver, intentFilter);
    }
    
    /**
     * A field initializer runs before onCreate, so the receiver already exists when onCreate
     * registers it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not inspected; any broadcast matching the filter triggers a refresh.
            IAP.refreshInventory();
        }
    };

    public void showPrivacyPolicy() {
        if (activity == null) {
            return;
        }
        // The dialog is built and shown inside runOnUiThread, so this method can be called from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wrapper stays paused while the dialog is up; only the Next button resumes
                // it.
                CreativeWrapper.onAppPaused();
                
                String message;
                String title;
                String nextButtonString;
                String policyButtonString;
                
                // Only an exact match on the display country name gives the Indonesian text; every
                // other locale gets English.
                if (Locale.getDefault().getDisplayCountry().equals("Indonesia")) {
                    message = getResources().getString(R.string.app_name) + " memerlukan akses ke izin agar berfungsi dengan baik. Kami menangani privasi dengan sangat serius. Untuk mempelajari lebih lanjut tentang cara kami menangani hal ini, baca kebijakan privasi kami : https://www.appmaker.example/privacypolicies.html";
                    title = "Memerlukan sejumlah izin";
                    nextButtonString = "Berikutnya";
                    policyButtonString = "Baca Kebijakan Privasi";
                } else {
                    message = getResources().getString(R.string.app_name) + " requires access to permissions to function properly. We take privacy very seriously. To learn more about how we handle this, please read our privacy policy : https://www.appmaker.example/privacypolicies.html";
                    title = "Requires a number of permissions";
                    nextButtonString = "Next";
                    policyButtonString = "Read Privacy Policy";
                }
                
                // Both buttons get null listeners here and real handlers in onShow. Because the
                // handlers are set directly on the buttons, tapping Read Privacy Policy opens the
                // page and leaves the dialog open. With setCancelable(false), Next is the only way
                // to close the dialog.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setTitle(title)
                        .setPositiveButton(policyButtonString, null)
                        .setNegativeButton(nextButtonString, null)
                        .setCancelable(false)
                        .create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        // An AlertDialog's buttons can only be fetched once it is shown, which is
                        // why the handlers are attached in onShow.
                        Button btnPositive = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://www.appmaker.example/privacypolicies.html"));
                                startActivity(i);
                            }
                        });
                        Button btnNegative = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The steps run in order: resume the wrapper, ask for the
                                // permission, then close the dialog.
                                CreativeWrapper.onAppResumed();
                                requestPermission();
                                dialogInterface.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }
    
    /**
     * Example: on the first call the stored flag is missing, so the default true is used; the
     * method writes false and returns true. Later calls on API 23+ return true only while fine
     * location is denied, and on older APIs they return false.
     */
    public boolean shouldRequestPermission() {
        if (activity == null) {
            return false;
        }
        SharedPreferences preferences = getSharedPreferences("PermissionPrefs", Context.MODE_PRIVATE);
        
        //On first launch always ask, and remember that it has been asked
        if (preferences.getBoolean("ft", true)) {
            // The flag is written before returning, so only the very first call gets an
            // unconditional true.
            preferences.edit().putBoolean("ft", false).apply();
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This returns true only while fine location is not granted.
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED;
        }
        // Before API 23, permissions are granted at install time, so there is nothing to ask for.
        return false;
    }

    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On versions below API 23 this method does nothing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 189);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The switch acts only on request code 1899; any other code does nothing beyond the
            // superclass call.
            switch (requestCode) {
                case 1899:
                    // An empty grantResults array, as when the request is interrupted, counts as a
                    // denial and shows the toast.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //Continue with saving
                        try {
                            // Retries the copy using the path and name held in CreativeWrapper's
                            // static fields; an IOException is only logged.
                            CreativeWrapper.copyFileToSDGranted(CreativeWrapper.cpPath, CreativeWrapper.cpName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //La aplicación requiere permiso para guardar en la galería
                        Toast.makeText(this, "Aplikasi memerlukan ijin menyimpan ke galeri",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * The class is static so it can be created without an AppActivity instance, which a service
     * needs.
     */
    public static class FirebaseNotificationReceiver extends FirebaseMessagingService {

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            // Messages that carry only data and no notification payload are ignored.
            if (remoteMessage.getNotification() != null) {
                Map<String, String> data = remoteMessage.getData();
                if (data != null) {
                    // Each data key/value pair is handed to the wrapper before the notification is
                    // created.
                    for (String key : data.keySet()) {
                        CreativeWrapper.addNotificationExtra(key, data.get(key));
                    }
                }

                String packageName = this.getPackageName();
                // The notification targets the class of the package's launch activity.
                String className = this.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
                CreativeWrapper.createNotification(this, className,  "ic_launcher", remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
        }
    }

    @Override
    public void onStart() { super.onStart(); AdMobWrapper.onStart(this); }
    
    @Override
    public void onResume() {
        super.onResume();
        AdMobWrapper.onResume(this);
        // Ad audio is turned to full volume here and set to 0.0 in onStop, so ads are silent while
        // the app is in the background.
        MobileAds.setAppVolume(1.0F);
        
        // Gives the GL view focus again on resume so input reaches the game.
        if (getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance()) {
            Cocos2dxGLSurfaceView.getInstance().requestFocus();
        }
    }
    
    @Override
    public void onPause() { super.onPause(); AdMobWrapper.onPause(this); }
    
    @Override
    public void onStop() {
        super.onStop();
        AdMobWrapper.onStop(this);
        MobileAds.setAppVolume(0.0F);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdMobWrapper.onDestroy(this);
        // Closes the billing connection held in IAP's static client.
        IAP.mBillingClient.endConnection();
        unregisterReceiver(broadcastReceiver);
    }
    
    @Override
    public void onBackPressed() {
        // When the ad wrapper handles the back press and returns true, the default back behaviour
        // is skipped.
        if (AdMobWrapper.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

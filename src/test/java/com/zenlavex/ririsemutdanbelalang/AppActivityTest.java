/*
 * Robolectric tests that launch the game's launcher activity and check its lifecycle, permission
 * prompts, privacy dialog, push messages and back key. The activity's library calls are observed
 * through static fields that the library stubs record, such as AdMobWrapper.lastLifecycleCall or
 * IAP.ownedProducts. Android's side is observed through Robolectric shadows of the application,
 * activity, dialogs, toasts, notifications and media scanner. Work posted to the main looper is
 * run by idling it before asserting.
 */
package com.zenlavex.ririsemutdanbelalang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.IAP;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Broadcast action the activity's purchase receiver must listen for; receiverRegistered
     * matches registrations by this action.
     */
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    /**
     * Exact toast text expected whenever the gallery permission result is not a grant.
     */
    private static final String NO_GALLERY = "Aplikasi memerlukan ijin menyimpan ke galeri";
    private final Application app = RuntimeEnvironment.getApplication();

    // Starts the manifest's launcher activity, as Android does.
    private ActivityController<AppActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here, before any activity is built, if the manifest's launcher is not AppActivity;
        // setup() then drives it through create, start and resume.
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    /**
     * True when any receiver registered with the application has a filter holding
     * PURCHASES_UPDATED.
     */
    private boolean receiverRegistered() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.intentFilter.hasAction(PURCHASES_UPDATED));
    }

    @Test
    public void startSetsUpTheWrappersAndTheReceiver() {
        AppActivity activity = launch().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, FirebaseWrapper.activity);
        assertTrue(IAP.mBillingClient.isReady());
        assertEquals(180, OfflineAdsActivity.timerSeconds);
        assertEquals("ca-app-pub-0000000000000000~0000000000", AdMobWrapper.appId);
        assertEquals(R.drawable.android_free_download595, AdMobInterstitialAdsWrapper.offlineImageId);
        assertTrue(receiverRegistered());
    }

    @Test
    public void purchaseUpdateRefreshesInventory() {
        launch();
        IAP.addStorePurchaseForTest("full_version");
        // The purchase exists only in the stub store until refreshInventory copies it, so this
        // proves the broadcast triggers the refresh.
        assertFalse(IAP.ownedProducts.contains("full_version"));
        app.sendBroadcast(new Intent(PURCHASES_UPDATED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IAP.ownedProducts.contains("full_version"));
    }

    private AlertDialog showPrivacyPolicy(AppActivity activity) {
        activity.showPrivacyPolicy();
        // The dialog is shown through the main looper, so idling is needed before getLatestDialog
        // sees it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void privacyDialogPausesUntilNextAndOpensThePolicy() {
        // The dialog texts follow the default locale at the time the dialog is shown, so the
        // locale is set before launching. The last step switches to in_ID and shows the dialog
        // again to get the other text.
        Locale.setDefault(Locale.US);
        AppActivity activity = launch().get();
        AlertDialog dialog = showPrivacyPolicy(activity);
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isPaused());
        assertEquals("Requires a number of permissions", shadow.getTitle().toString());
        assertTrue(shadow.getMessage().toString().startsWith("Riri Semut dan Belalang requires access"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.appmaker.example/privacypolicies.html", opened.getDataString());
        // Opening the policy leaves the dialog up; the negative button dismisses it, resumes the
        // game view and asks for permission with request code 189.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(Cocos2dxGLSurfaceView.getInstance().isPaused());
        assertEquals(189, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(dialog.isShowing());

        Locale.setDefault(new Locale("in", "ID"));
        assertTrue(shadowOf(showPrivacyPolicy(activity)).getMessage().toString().startsWith("Riri Semut dan Belalang memerlukan akses"));
    }

    @Test
    public void permissionIsAskedOnFirstLaunchThenWhileNotGranted() {
        AppActivity activity = launch().get();
        // Asked twice in a row to show that a first-launch answer of true is not consumed: it
        // stays true until the permission is granted.
        assertTrue(activity.shouldRequestPermission());
        assertTrue(activity.shouldRequestPermission());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(activity.shouldRequestPermission());

        activity.requestPermission();
        assertEquals(189, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The request asks for fine location as its first permission, under the same code 189 that
        // the dialog uses.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void galleryPermissionResultCopiesThePictureOrTellsWhy() throws Exception {
        AppActivity activity = launch().get();
        File source = File.createTempFile("shot", ".png");
        // Three known bytes let the copy be compared exactly.
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        CreativeWrapper.cpPath = source.getPath();
        CreativeWrapper.cpName = "riri.png";
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "riri.png");

        // Request code 1 is not the gallery code, so nothing is copied. Code 1899 with a grant
        // copies cpPath into Pictures under cpName, queues a media scan and shows no toast.
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(saved.exists());

        activity.onRequestPermissionsResult(1899, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertNull(ShadowToast.getLatestToast());

        activity.onRequestPermissionsResult(1899, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(NO_GALLERY, ShadowToast.getTextOfLatestToast());
        // Clearing the toast history makes the next assert prove that an empty result, with no
        // grant at all, shows the same toast again.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(1899, new String[0], new int[0]);
        assertEquals(NO_GALLERY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushMessageWithNotificationPostsOneThatOpensTheLauncher() {
        AppActivity.FirebaseNotificationReceiver service = Robolectric.setupService(AppActivity.FirebaseNotificationReceiver.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = Collections.singletonMap("story", "3");
        // A message holding only data posts nothing; a notification payload is needed.
        service.onMessageReceived(new RemoteMessage(data, null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("New story", "Read it now")));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New story", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it now", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped in the PendingIntent, which must target
        // AppActivity and carry the data pair as a string extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("3", opens.getStringExtra("story"));
    }

    @Test
    public void lifecycleReachesAdsFocusAndBilling() {
        ActivityController<AppActivity> controller = launch();
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        // setup() ends on resume, so the last ad call is resume and the app volume is full while
        // the activity is in front.
        assertEquals("resume", AdMobWrapper.lastLifecycleCall);
        assertEquals(1.0F, MobileAds.getAppVolume(), 0);
        assertTrue(view.isFocused());

        controller.pause();
        assertEquals("pause", AdMobWrapper.lastLifecycleCall);
        controller.stop();
        assertEquals("stop", AdMobWrapper.lastLifecycleCall);
        // Stopping mutes ads by setting the app volume to 0.
        assertEquals(0.0F, MobileAds.getAppVolume(), 0);
        View other = new View(controller.get());
        other.setFocusable(true);
        controller.get().addContentView(other, new ViewGroup.LayoutParams(1, 1));
        // Focus is moved to another view so that the later focus check proves resume gives focus
        // back to the game view, rather than focus simply being kept.
        other.requestFocus();
        assertFalse(view.isFocused());
        // restart() is followed by start(), which is the call the ads wrapper records.
        controller.restart().start();
        assertEquals("start", AdMobWrapper.lastLifecycleCall);
        controller.resume();
        assertEquals(1.0F, MobileAds.getAppVolume(), 0);
        assertTrue(view.isFocused());

        controller.pause().stop().destroy();
        assertEquals("destroy", AdMobWrapper.lastLifecycleCall);
        // Destroy must end the billing connection and unregister the purchase receiver.
        assertFalse(IAP.mBillingClient.isReady());
        assertFalse(receiverRegistered());
    }

    @Test
    public void backClosesTheActivityWhenNoAdTakesIt() {
        AppActivity activity = launch().get();
        // The ad stub never consumes back, so the activity must finish itself.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

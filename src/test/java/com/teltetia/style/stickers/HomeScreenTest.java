/*
 * Robolectric tests of the home screen: runtime permission requests and their denial paths, the
 * about, privacy and help screens, the share, rate, more-apps and feedback intents, the exit
 * confirmation on back, and cookies across two HTTP requests. A fresh MainActivity is built for
 * each test in the field initialiser, and its setup already issues the permission request that
 * answer() picks up. The helpers click a view and idle the main looper, answer the system
 * permission request by feeding a reply back, and read the intents Robolectric records as started.
 */
package com.teltetia.style.stickers;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.startapp.common.d.a_2;
import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's buttons, back handling and the cookie helper. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The request intent carries the permission names under this key, and the reply built in
     * answer() carries the grant codes under the matching RESULTS key.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.teltetia.style.stickers";
    /**
     * setup runs the activity through its start-up, which already asks for permissions, so a
     * pending request exists before each test body runs.
     */
    private MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system's permission screen; with no rationale left to show a denial is permanent. */
    private String[] answer(int result, boolean rationale) {
        // Takes the most recent request for a result, reads which permissions it asked for, and
        // grants or denies all of them alike.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        String[] p = r.intent.getStringArrayExtra(NAMES);
        int[] results = new int[p.length];
        Arrays.fill(results, result);
        // Set before the reply arrives, so the rationale check the app makes while handling it
        // sees this value.
        for (String s : p) shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(s, rationale);
        // Cleared so that later getNextStartedActivity calls see only what the reply triggers.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, p).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private void assertSettingsOpened() {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.teltetia.style.stickers", i.getDataString());
    }

    private Intent chosen() {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        return i.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void asksPermissionsAndAnswersThem() {
        // The start-up request covers camera, write storage and read storage in that order; a
        // denial that can still show a rationale only produces a toast.
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, answer(PackageManager.PERMISSION_DENIED, true));
        assertEquals("Application might not run without this permission", ShadowToast.getTextOfLatestToast());
        // With a camera present, the camera button reaches its permission request rather than the
        // no-camera dialog.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        for (int id : new int[]{R.id.camera_btn, R.id.gallery_btn, R.id.myalbum}) {
            click(id);
            // A permanent denial starts nothing and shows a dialog whose positive button opens
            // this app's settings page.
            answer(PackageManager.PERMISSION_DENIED, false);
            assertNull(shadowOf(a).getNextStartedActivity());
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getText(R.string.messageperm), ((TextView) d.findViewById(android.R.id.message)).getText());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertSettingsOpened();
        }
        // With storage mounted and the permission granted, the gallery button goes on to a pick
        // intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.gallery_btn);
        answer(PackageManager.PERMISSION_GRANTED, false);
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
        // A new home screen whose start-up request is denied permanently opens the settings page
        // straight away, without a dialog click.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(PackageManager.PERMISSION_DENIED, false);
        assertSettingsOpened();
    }

    @Test
    public void aboutShowsInFrameAndBackRemovesIt() {
        click(R.id.about);
        // About is a support fragment placed in the frame container, and back removes it rather
        // than asking about exit.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AboutFragment);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.frame));
        // No dialog was shown, so back on a non-empty stack did not reach the exit confirmation.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyAndHelpOpenTheirDialogs() {
        click(R.id.privacy);
        // Both dialogs are shown through the platform fragment manager under an empty tag, so the
        // second lookup finds the help dialog.
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("");
        assertTrue(f instanceof PrivacyDialog && f.getDialog().isShowing());
        click(R.id.help_icon);
        f = (DialogFragment) a.getFragmentManager().findFragmentByTag("");
        assertTrue(f instanceof InfoDialogFragment && f.getDialog().isShowing());
        // While the help dialog is open the screen is held in portrait, and its positive button
        // releases that lock.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        ((AlertDialog) f.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
    }

    @Test
    public void shareRateMoreAndFeedbackSendTheirIntents() {
        click(R.id.share);
        // The shared text is a fixed sentence followed by the store page address, and rate opens
        // that same address.
        assertEquals("Make your photos fun with stickers: " + STORE, chosen().getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.rate);
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
        click(R.id.moreapps);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                shadowOf(a).getNextStartedActivity().getDataString());
        click(R.id.feedback);
        Intent mail = chosen();
        // Feedback sends mail through a chooser, addressed to MainActivity.supportEmail and with
        // the app name as the subject.
        assertArrayEquals(new String[]{MainActivity.supportEmail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(a.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backOnEmptyStackAsksBeforeExit() {
        // Negative comes first, so the activity must still be running when the loop comes round
        // and presses back again; only the positive answer finishes it.
        for (DialogAction action : new DialogAction[]{DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            assertFalse(a.isFinishing());
            a.onBackPressed();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void cookiesOfAResponseGoBackTogether() throws Exception {
        // A one-element array, because the handler lambda can capture only effectively final
        // locals; each request overwrites it with that request's Cookie header.
        final String[] sent = new String[1];
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            sent[0] = ex.getRequestHeaders().getFirst("Cookie");
            ex.getResponseHeaders().add("Set-Cookie", "a=1");
            ex.getResponseHeaders().add("Set-Cookie", "b=2");
            // Status 204 with length -1 sends headers only and no body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        a_2.a(a);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Two round trips, so the value left in sent is the second request's header, made after
        // both cookies had been received; it must carry both in one header.
        for (int i = 0; i < 2; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            a_2.a(c, url);
            c.getResponseCode();
            a_2.b(c, url);
        }
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
        // the JDK's connection lists repeated response headers last first
        assertTrue(Arrays.asList("a=1; b=2", "b=2; a=1").contains(sent[0]));
    }
}

/*
 * Runs BasePrivacyActivity end to end under Robolectric against the local server that Launch
 * starts once for the class. Each test reshapes the server's answers through Launch.bodies,
 * launches the activity and reads the outcome from shadows: started activities, shown dialogs,
 * toasts, logs and stored preferences. setUp and resetPDns undo the static state that outlives a
 * test: the overridden bodies, the resolver's ISP switch and the PDns flag.
 */
package com.dallania.sdkbridge;

import static com.dallania.sdkbridge.Launch.bodies;
import static com.dallania.sdkbridge.Launch.privacyDialog;
import static com.dallania.sdkbridge.Launch.text;
import static com.dallania.sdkbridge.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.pdns.DNSResolver;
import com.dallania.sdkbridge.privacy.BasePrivacyActivity;
import com.dallania.sdkbridge.privacy.LoadingDialog;
import com.dallania.sdkbridge.privacy.WebViewActivity;
import com.dallania.sdkbridge.util.SPUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class BasePrivacyActivityTest {

    private static HttpServer server;
    private Application app;
    /**
     * The official block of the stub server's config.json, which holds the texts most tests
     * expect.
     */
    private JSONObject official;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Launch.serve();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        official = config().getJSONObject("official");
        bodies.clear();
        // Starts off, so the tests that assert it is on prove that entering the game switched it
        // on.
        DNSResolver.setIspEnable(false);
    }

    @After
    public void resetPDns() {
        // usePDns is static, so without this reset every later test would fetch through the
        // resolver.
        BasePrivacyActivity.usePDns = false;
    }

    private BasePrivacyActivity launch() {
        return Robolectric.buildActivity(BasePrivacyActivity.class).setup().get();
    }

    private JSONObject config() throws Exception {
        return new JSONObject(Launch.read("stubs/server/config.json"));
    }

    private boolean consent() {
        return (boolean) SPUtil.get(app, "sp_privacy", false);
    }

    private String startedClass() {
        // Fails with a NullPointerException when nothing was started, and removes the start it
        // returns from the queue.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private boolean groupFetchFailed() {
        // Polled by waitFor to tell when the failed group fetch has been handled.
        return ShadowLog.getLogsForTag("privacy").stream().anyMatch(log -> log.msg.equals("groupJson not found"));
    }

    /**
     * Looks up the link at the first occurrence of its name in the tips text, and checks that it
     * is blue and clickable exactly up to the end of the name.
     */
    private ClickableSpan link(Dialog dialog, String name) {
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText();
        int at = tips.toString().indexOf(name);
        assertEquals(app.getColor(R.color.colorBlue), tips.getSpans(at, at, ForegroundColorSpan.class)[0].getForegroundColor());
        ClickableSpan link = tips.getSpans(at, at, ClickableSpan.class)[0];
        assertEquals(at + name.length(), tips.getSpanEnd(link));
        return link;
    }

    /**
     * On first launch the loading dialog is shown, then hidden once data arrives. The consent
     * dialog then carries the official texts: the tips end in a newline with one link per asset,
     * the agree button is orange and the exit button is gray.
     */
    @Test
    public void firstLaunchShowsLoadingThenConsent() throws Exception {
        launch();
        Dialog dialog = privacyDialog();
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
        assertEquals(official.getString("title"), text(dialog, R.id.tv_note));
        assertEquals(official.getString("text") + "\n", text(dialog, R.id.tv_privacy_tips));
        assertEquals(official.getString("exitButton"), text(dialog, R.id.btn_exit));
        assertEquals(official.getString("agreeButton"), text(dialog, R.id.btn_enter));
        JSONArray assets = official.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            // An asset's key field names another of its fields, whose value is the link text.
            link(dialog, asset.getString(asset.getString("key")));
        }
        assertEquals(app.getColor(R.color.colorOrange), ((TextView) dialog.findViewById(R.id.btn_enter)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorGray), ((TextView) dialog.findViewById(R.id.btn_exit)).getCurrentTextColor());
    }

    /**
     * Agree stores consent, switches the resolver's ISP mode on, starts the game activity and
     * finishes this one.
     */
    @Test
    public void agreeStoresConsentAndEntersTheGame() throws Exception {
        BasePrivacyActivity activity = launch();
        privacyDialog().findViewById(R.id.btn_enter).performClick();
        assertTrue(consent());
        assertTrue(DNSResolver.ispEnable);
        assertEquals(BasePlayerActivity.class.getName(), startedClass());
        assertTrue(activity.isFinishing());
    }

    /**
     * Exit must end the process, so a security manager turns System.exit into a SecurityException
     * the test can catch; checkPermission is left empty so that installing and removing the
     * manager is allowed.
     */
    @Test
    public void exitKeepsConsentOffAndEndsTheProcess() throws Exception {
        BasePrivacyActivity activity = launch();
        Dialog dialog = privacyDialog();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            dialog.findViewById(R.id.btn_exit).performClick();
            fail("the process did not end");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The default here is true, so false proves that a false value was written, not merely
        // left absent.
        assertFalse((boolean) SPUtil.get(app, "sp_privacy", true));
        assertTrue(activity.isFinishing());
    }

    /**
     * With no active network the first launch shows the retry dialog with the warning strings;
     * once the network is back, the right button fetches again and brings up consent.
     */
    @Test
    public void noNetworkShowsRetryAndRetryShowsConsent() throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        Dialog retry = privacyDialog();
        assertEquals(app.getString(R.string.privacy_warning), text(retry, R.id.tv_note));
        assertEquals(app.getString(R.string.privacy_no_network_content), text(retry, R.id.tv_privacy_tips));
        assertEquals(app.getString(R.string.privacy_exit), text(retry, R.id.btn_exit));
        assertEquals(app.getString(R.string.privacy_retry), text(retry, R.id.btn_enter));
        shadowOf(manager).setActiveNetworkInfo(network);
        retry.findViewById(R.id.btn_enter).performClick();
        assertEquals(official.getString("title"), text(privacyDialog(), R.id.tv_note));
    }

    /**
     * A 404 for group.json, a group.json holding only an empty group map, and an official block
     * lacking agreeButton each end in the retry dialog.
     */
    @Test
    public void failedFetchOrUnusableConfigShowsRetry() throws Exception {
        JSONObject noAgree = config();
        noAgree.getJSONObject("official").remove("agreeButton");
        // Each row is a served path and its body; null makes the server answer 404.
        String[][] failures = {{"/group.json", null}, {"/group.json", "{\"group\": {}}"}, {"/config.json", noAgree.toString()}};
        for (String[] failure : failures) {
            bodies.put(failure[0], failure[1]);
            launch();
            Dialog retry = privacyDialog();
            assertEquals(failure[0] + " " + failure[1], app.getString(R.string.privacy_retry), text(retry, R.id.btn_enter));
            // Dismissed so that the next launch's dialog is the latest showing one, which
            // privacyDialog waits for.
            retry.dismiss();
            bodies.clear();
        }
    }

    /**
     * With consent stored, the game starts before any fetch returns; the later failure of the
     * group fetch starts nothing and shows no dialog.
     */
    @Test
    public void returningPlayerEntersAtOnceEvenWhenTheFetchFails() throws Exception {
        SPUtil.put(app, "sp_privacy", true);
        bodies.put("/group.json", null);
        BasePrivacyActivity activity = launch();
        assertEquals(BasePlayerActivity.class.getName(), startedClass());
        assertTrue(DNSResolver.ispEnable);
        assertTrue(activity.isFinishing());
        waitFor(this::groupFetchFailed);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * The first version fetched, 1 in the stub config, is stored and consent is kept; serving
     * version 2 then stores it and clears consent.
     */
    @Test
    public void firstPolicyVersionIsStoredAndANewOneClearsConsent() throws Exception {
        SPUtil.put(app, "sp_privacy", true);
        launch();
        // Polled because the fetch runs in the background; "0" is only this read's default until a
        // version is written.
        waitFor(() -> "1".equals(SPUtil.get(app, "current_version", "0")));
        assertTrue(consent());
        JSONObject config = config();
        config.getJSONObject("official").put("version", "2");
        bodies.put("/config.json", config.toString());
        launch();
        waitFor(() -> "2".equals(SPUtil.get(app, "current_version", "0")));
        assertFalse(consent());
    }

    /**
     * A tapped link starts WebViewActivity with the asset's name, url and key, and that page shows
     * the name and loads the url. With an empty url, the tap only toasts the no-network text.
     */
    @Test
    public void tappingAnAssetOpensItsPageOrToastsWithoutUrl() throws Exception {
        JSONObject asset = official.getJSONArray("assets").getJSONObject(0);
        String name = asset.getString(asset.getString("key"));
        launch();
        Dialog dialog = privacyDialog();
        link(dialog, name).onClick(dialog.findViewById(R.id.tv_privacy_tips));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(asset.getString("url"), intent.getStringExtra("url"));
        assertEquals(asset.getString("key"), intent.getStringExtra("key"));
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is the content frame's only child, because the activity sets it as its whole
        // content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(asset.getString("url"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(name, page.getTitle());

        dialog.dismiss();
        JSONObject config = config();
        config.getJSONObject("official").getJSONArray("assets").getJSONObject(0).put("url", "");
        bodies.put("/config.json", config.toString());
        launch();
        dialog = privacyDialog();
        link(dialog, name).onClick(dialog.findViewById(R.id.tv_privacy_tips));
        assertEquals(app.getString(R.string.privacy_no_network_content), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * In-game revoke: the left button just closes the dialog and keeps consent. The right one
     * first turns the dialog into a warning, and only a second press closes it, clears consent and
     * messages Unity.
     */
    @Test
    public void revokingFromTheGame() throws Exception {
        launch();
        privacyDialog().findViewById(R.id.btn_enter).performClick();
        Activity game = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();

        BasePrivacyActivity.getInstance().showPrivacy(game);
        Dialog dialog = privacyDialog();
        assertEquals(official.getString("cancelButton"), text(dialog, R.id.btn_exit));
        assertEquals(official.getString("disagreeButton"), text(dialog, R.id.btn_enter));
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(consent());

        BasePrivacyActivity.getInstance().showPrivacy(game);
        dialog = privacyDialog();
        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals(app.getString(R.string.warning), text(dialog, R.id.tv_note));
        assertTrue(consent());
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(consent());
        // The Unity stub logs each UnitySendMessage as object.method(message), so this matches a
        // call to AgentHub's recvDisAgreePrivacy with an empty message.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("AgentHub.recvDisAgreePrivacy()")));
    }

    /**
     * Asked before any data has loaded, showPrivacy toasts the no-network text and refetches
     * without a dialog; once the refetch stores version 1, the next call shows the dialog.
     */
    @Test
    public void showPrivacyWithoutDataToastsAndRefetchesSilently() throws Exception {
        SPUtil.put(app, "sp_privacy", true);
        bodies.put("/group.json", null);
        launch();
        // Takes the game start off the queue, and fails if there was none.
        startedClass();
        waitFor(this::groupFetchFailed);
        bodies.clear();
        Activity game = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();

        BasePrivacyActivity.getInstance().showPrivacy(game);
        assertEquals(app.getString(R.string.privacy_no_network_content), ShadowToast.getTextOfLatestToast());
        waitFor(() -> "1".equals(SPUtil.get(app, "current_version", "0")));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        BasePrivacyActivity.getInstance().showPrivacy(game);
        assertTrue(privacyDialog().isShowing());
    }

    /**
     * getPrivacyJsonInfo returns the matching asset's JSON text, and "" for a key that no asset
     * has.
     */
    @Test
    public void privacyJsonInfoByKey() throws Exception {
        launch();
        privacyDialog();
        JSONObject asset = official.getJSONArray("assets").getJSONObject(1);
        assertEquals(asset.toString(), BasePrivacyActivity.getInstance().getPrivacyJsonInfo(asset.getString("key")));
        assertEquals("", BasePrivacyActivity.getInstance().getPrivacyJsonInfo("unknown"));
    }

    /**
     * A channel found in group.json's map selects that block of config.json, here official. With
     * the map emptied but the rest of group.json kept, the chilly block is used.
     */
    @Test
    public void channelComesFromTheGroupMapOrFallsBackToChilly() throws Exception {
        launch();
        Dialog dialog = privacyDialog();
        assertEquals(official.getString("title"), text(dialog, R.id.tv_note));
        dialog.dismiss();
        bodies.put("/group.json", new JSONObject(Launch.read("stubs/server/group.json")).put("group", new JSONObject()).toString());
        launch();
        assertEquals(config().getJSONObject("chilly").getString("title"), text(privacyDialog(), R.id.tv_note));
    }

    @Test
    public void pDnsFetchesThroughTheResolver() throws Exception {
        BasePrivacyActivity.usePDns = true;
        launch();
        assertEquals(official.getString("title"), text(privacyDialog(), R.id.tv_note));
        assertEquals(2, ShadowLog.getLogsForTag("HttpDnsHelperUtil").stream().filter(log -> log.msg.equals("127.0.0.1 -> 127.0.0.1")).count());
    }

    /**
     * At mdpi, with density 1 and the default font scale, the title's 26sp works out to 26 pixels.
     */
    @Test
    @Config(qualifiers = "mdpi")
    public void lowDensityScreenEnlargesTheTitle() throws Exception {
        launch();
        float size = ((TextView) privacyDialog().findViewById(R.id.tv_note)).getTextSize();
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, app.getResources().getDisplayMetrics()), size, 0.01f);
    }

    /**
     * An executor that drops every task keeps the fetch from finishing, so the loading dialog must
     * stay up through Back.
     */
    @Test
    public void loadingDialogStaysOnBack() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        launch();
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.onBackPressed();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
    }
}

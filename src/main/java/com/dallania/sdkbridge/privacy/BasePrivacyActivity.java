/*
 * Decides at launch whether to show the privacy dialog or go straight to the game. onCreate loads
 * SdkConfig, the log switch and the PDns switch, then calls check, which reads the stored consent.
 * Without consent, a loading dialog covers a two-step fetch in getPrivacyData; parseConfig fills
 * DialogInfo, and showPrivacy builds the agree/exit dialog with link spans from setSpannedString.
 * A failed fetch opens the retry dialog, whose retry button calls check again. With consent
 * stored, the fetch only refreshes the texts and the stored policy version while enterActivity
 * runs at once.
 */
package com.dallania.sdkbridge.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.pdns.DNSResolver;
import com.chillyroom.sdk.agent.HttpDnsHelperUtil;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.R;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.privacy.https_task.RequestPrivacyInfo;
import com.dallania.sdkbridge.util.LogUtil;
import com.dallania.sdkbridge.util.NetStateUtil;
import com.dallania.sdkbridge.util.SPUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity that gates the game on privacy consent. Consent lives in SharedPreferences under
 * SP_PRIVACY. Only after agreeing, or at once when consent is already stored, does it start
 * BasePlayerActivity.
 */
public class BasePrivacyActivity extends Activity {

    /**
     * Set to the running activity in onCreate before check runs, so showLoadingDialog(mInstance)
     * has a window to attach to.
     */
    private static BasePrivacyActivity mInstance;

    private String TAG = "privacy";

    /**
     * SharedPreferences keys: SP_PRIVACY holds the consent boolean, and CURRENT_VERSION holds the
     * last policy version string, read as "0" when nothing is stored.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String CURRENT_VERSION = "current_version";

    /**
     * Default group config address; getPrivacyData replaces it when the privacyUrl param is
     * non-empty, and the replacement stays for later calls.
     */
    String groupUrl = "https://pages.chillyroom.com/SDKProtocolGroup/config.json";
    /**
     * Filled by parseGroup from the group JSON; if it is empty, the second request is skipped and
     * the failure path runs.
     */
    String configUrl;
    // 低分辨率的手机，放大字体，更具有可读性
    float fontScale = 1f;
    /**
     * Base sizes in sp, multiplied by fontScale in showPrivacy; for example 20 × 1.3 gives a 26sp
     * title on low-density screens.
     */
    int tv_note_default_size = 20;
    int tv_privacy_tips_default_size = 16;
    int leftButton_default_size = 16;
    int rightButton_default_size = 16;
    int privacyText_default_size = 16;
    private int densityDpi;

    /**
     * The "assets" array of the chosen channel; setSpannedString and getPrivacyJsonInfo walk it,
     * so both need a successful parseConfig first.
     */
    JSONArray privacyJson;

    private static boolean isCheckPrivacy = false;

    /**
     * Set to true only after parseConfig succeeds; while it is false, showPrivacy shows no dialog
     * and falls back to setDefaultData.
     */
    private boolean hasData;

    private LoadingDialog loadingDialog;

    /**
     * 加载url的参数以及渠道
     */
    String urlParam = "";
    String channelId = "chilly";
    /**
     * Key into the config JSON, chosen by parseGroup from the group map by distroName, with
     * "chilly" as the fallback.
     */
    String channelName;

    /**
     * PDns的开关
     */
    public static boolean usePDns = false;

    /**
     * Returns the activity stored by onCreate; before that it constructs an instance that the
     * system has not attached.
     */
    public static synchronized BasePrivacyActivity getInstance() {
        if (mInstance == null) {
            mInstance = new BasePrivacyActivity();
        }
        return mInstance;
    }

    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; hideActionStatusBar requests
        // the same feature again, also before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏顶部状态条
        hideActionStatusBar();
        hideBottomStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        mInstance = this;
        // SdkConfig must be loaded before the usePDns read and before check, because
        // getPrivacyData reads privacyUrl and getChannelId reads distroName from it.
        SdkConfig.getInstance().load(this);
        boolean isLogOpen = LogUtil.ReadLogConfig(this);
        // Only the text "true", in any case, turns PDns on; nothing here sets the static switch
        // back to false.
        if (SdkConfig.getInstance().usePDns.equalsIgnoreCase("true")) {
            usePDns = true;
        }
        HttpDnsHelperUtil.isOpenLog = isLogOpen;
        LogUtil.LogError(TAG, "PDns的开关设置为：" + usePDns);
        check(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a loading dialog still showing when the activity goes away, for example after
        // enterActivity has finished it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void check(Context context) {
        // SPUtil returns the default false when consent was never stored, so a first launch takes
        // the dialog path.
        isCheckPrivacy = (boolean) SPUtil.get(context, SP_PRIVACY, false);
        if (!isCheckPrivacy) {
            showLoadingDialog(mInstance);
            // A network type of 0 means no connection, so the retry dialog shows without starting
            // a request.
            if (NetStateUtil.checkNetworkType(context) == 0) {
                showNoNetWorkDialog(this);
            } else {
                getPrivacyData(context, true);
            }
        } else {
            // 已经确认过用户隐私的情况下，后台请求协议，开启isp线路并直接进入游戏
            getPrivacyData(context, false);
            // The ISP line is enabled before the game starts, without waiting for the background
            // fetch.
            DNSResolver.setIspEnable(true);
            enterActivity();
        }
    }

    /**
     * Exit ends the process; retry calls check again, which re-reads consent and the network
     * state.
     */
    public void showNoNetWorkDialog(final Context context) {
        final PrivacyDialog dialog = new PrivacyDialog(context);
        TextView tv_note = dialog.findViewById(R.id.tv_note);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        tv_privacy_tips.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button leftButton = dialog.findViewById(R.id.btn_exit);
        setButtonFocusListener(context, leftButton);
        final Button rightButton = dialog.findViewById(R.id.btn_enter);
        setButtonFocusListener(context, rightButton);
        // Initial focus goes to retry so key navigation starts there, and the focus listener
        // colours it orange.
        rightButton.requestFocus();

        tv_note.setText(R.string.privacy_warning);
        leftButton.setText(R.string.privacy_exit);
        rightButton.setText(R.string.privacy_retry);
        tv_privacy_tips.setText(R.string.privacy_no_network_content);

        dialog.show();

        // Hides the loading dialog that check opened, now that this dialog replaces it.
        hideLoadingDialog();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // check also calls showLoadingDialog, and that call replaces this loading dialog,
                // so only one stays referenced.
                showLoadingDialog(context);
                check(context);
            }
        });
    }

    /**
     * Serves two roles: with no consent it is the agree/exit dialog, and with consent stored it
     * becomes a revoke dialog with cancel and disagree buttons.
     */
    public void showPrivacy(final Context context) {
        LogUtil.Log(TAG, "showPrivacy");
        // 不允许退出程序
        final boolean[] canExit = {false};
        if (hasData) {
            LogUtil.Log(TAG, "showPrivacy hasData");
            final PrivacyDialog dialog = new PrivacyDialog(context);
            final TextView tv_note = dialog.findViewById(R.id.tv_note);
            final TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
            tv_privacy_tips.setMovementMethod(ScrollingMovementMethod.getInstance());
            Button leftButton = dialog.findViewById(R.id.btn_exit);
            final Button rightButton = dialog.findViewById(R.id.btn_enter);

            tv_note.setText(DialogInfo.dialogTitle);
            leftButton.setText(DialogInfo.exitButton);
            setButtonFocusListener(context, leftButton);
            rightButton.setText(DialogInfo.agreeButton);
            setButtonFocusListener(context, rightButton);
            rightButton.requestFocus();
            // With consent stored, left becomes cancel and takes focus, so a stray confirm press
            // does not revoke.
            if ((boolean) SPUtil.get(context, SP_PRIVACY, false)) {
                leftButton.setText(DialogInfo.cancelButton);
                leftButton.requestFocus();
                rightButton.setText(DialogInfo.disagreeButton);
            }

            this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            // Example: densityDpi 160 gives fontScale 1.3, so 16sp tips become 20.8sp with 6px
            // extra line spacing; fontScale is a field and keeps 1.3 for later dialogs.
            if (densityDpi > 0 && densityDpi < 200) {
                LogUtil.LogError(TAG, "这个是Dpi + " + densityDpi);
                fontScale = 1.3f;
                tv_privacy_tips.setLineSpacing(6.0f, 1.0f);
            }
            LogUtil.LogError(TAG, "这个是缩放比例 + " + fontScale);

            tv_note.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv_note_default_size * fontScale);
            tv_privacy_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv_privacy_tips_default_size * fontScale);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftButton_default_size * fontScale);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightButton_default_size * fontScale);

            dialog.show();

            hideLoadingDialog();
            // setSpannedString returns null for empty text, so an empty dialogDesc still gets the
            // added newline and never reaches that case.
            SpannableString spannableString = setSpannedString(context, DialogInfo.dialogDesc + "\n");
            tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod replaces the scrolling method set earlier, so the ClickableSpans
            // receive taps; the transparent highlight hides the tap background.
            tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
            tv_privacy_tips.setText(spannableString);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 已经同意过隐私协议，点击的左边是取消，否则是退出
                    if ((boolean) SPUtil.get(context, SP_PRIVACY, false)) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        // Consent is written as false before the process exits, so the next launch
                        // shows the dialog again.
                        SPUtil.put(context, SP_PRIVACY, false);
                        finish();
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((boolean) SPUtil.get(context, SP_PRIVACY, false)) {
                        // 第一次点击先提示撤销的后果，再次点击才撤销同意
                        if (!canExit[0]) {
                            tv_note.setText(R.string.warning);
                            tv_note.setTextColor(context.getResources().getColor(R.color.colorRed));
                            // Scrolls back to the top, because the user may have scrolled the long
                            // policy text before the warning replaces it.
                            tv_privacy_tips.scrollTo(0, 0);
                            tv_privacy_tips.setText("如您撤销同意《隐私政策》，将自动退出本游戏，待您再次同意《隐私政策》前，我们将不再收集、处理您的个人信息，是否确认执行撤回操作？");
                            rightButton.setText("撤销并登出");
                            canExit[0] = true;
                        } else {
                            dialog.dismiss();
                            SPUtil.put(context, SP_PRIVACY, false);
                            // After revoking, the activity does not finish; the engine object
                            // "AgentHub" is told through recvDisAgreePrivacy and handles what
                            // comes next.
                            UnityPlayer.UnitySendMessage("AgentHub", "recvDisAgreePrivacy", "");
                        }
                    } else {
                        hideLoadingDialog();
                        dialog.dismiss();
                        // Consent is saved before entering, so the next launch's check takes the
                        // direct path.
                        SPUtil.put(context, SP_PRIVACY, true);
                        DNSResolver.setIspEnable(true);
                        enterActivity();
                    }
                }
            });
        } else {
            LogUtil.Log(TAG, "showPrivacy hasNotData");
            // No parsed texts yet: setDefaultData shows a toast and fetches again instead of
            // showing an empty dialog.
            setDefaultData(context);
        }

    }

    /**
     * finish removes this activity from the back stack, so Back from the game does not return to
     * the consent screen. A finishing activity has entered already, so a failed background fetch
     * after the consented path does not start the game twice.
     */
    public void enterActivity() {
        // Guards the several failure branches of getPrivacyData, which can call this after the
        // consented path has already entered.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(BasePrivacyActivity.this, BasePlayerActivity.class));
        finish();

    }

    /**
     * Two-step fetch. The group JSON yields configUrl and the channel map, then the config JSON
     * yields the dialog texts. needShowDialog picks the failure path: true shows the retry dialog,
     * false enables the ISP line and enters the game if it has not been entered yet.
     */
    public void getPrivacyData(final Context context, final boolean needShowDialog) {
        // Read again on every call, so a changed privacyUrl param applies to the next fetch.
        urlParam = SdkConfig.getInstance().preReadParam("privacyUrl", this);
        LogUtil.Log(TAG, "http quest");
        if (!TextUtils.isEmpty(urlParam)) {
            groupUrl = urlParam;
        }

        // Every failure (empty group JSON, no configUrl, empty config JSON, failed parseConfig)
        // takes the same needShowDialog split.
        new RequestPrivacyInfo() {
            @Override
            protected void onPostExecute(String groupJson) {
                LogUtil.Log(TAG, "group response, json = " + groupJson);
                if (!TextUtils.isEmpty(groupJson)) {
                    parseGroup(groupJson);
                    if (!TextUtils.isEmpty(configUrl)) {
                        new RequestPrivacyInfo() {
                            @Override
                            protected void onPostExecute(String configJson) {
                                LogUtil.Log(TAG, "config response, json=" + configJson);
                                if (!TextUtils.isEmpty(configJson)) {
                                    if (parseConfig(context, configJson)) {
                                        hasData = true;
                                        // With needShowDialog false, success only refreshes
                                        // DialogInfo and hasData, because the game was entered in
                                        // check already.
                                        if (needShowDialog) {
                                            showPrivacy(context);
                                        }
                                    } else {
                                        if (needShowDialog) {
                                            showNoNetWorkDialog(context);
                                        } else {
                                            LogUtil.Log(TAG, "parseConfig Failed");
                                            hasData = false;
                                            // 解析失败的时候，依然要设置isp线路，确保游戏可以正常运行
                                            DNSResolver.setIspEnable(true);
                                            enterActivity();
                                        }
                                    }
                                } else {
                                    if (needShowDialog) {
                                        showNoNetWorkDialog(context);
                                    } else {
                                        LogUtil.Log(TAG, "configJson not found");
                                        hasData = false;
                                        // 解析失败的时候，依然要设置isp线路，确保游戏可以正常运行
                                        DNSResolver.setIspEnable(true);
                                        enterActivity();
                                    }
                                }
                            }
                        }.startRequestPrivacyTask(configUrl, usePDns);
                    } else {
                        if (needShowDialog) {
                            showNoNetWorkDialog(context);
                        } else {
                            LogUtil.Log(TAG, "configUrl not found");
                            hasData = false;
                            // 解析失败的时候，依然要设置isp线路，确保游戏可以正常运行
                            DNSResolver.setIspEnable(true);
                            enterActivity();
                        }
                    }
                } else {
                    if (needShowDialog) {
                        showNoNetWorkDialog(context);
                    } else {
                        LogUtil.Log(TAG, "groupJson not found");
                        hasData = false;
                        // 解析失败的时候，依然要设置isp线路，确保游戏可以正常运行
                        DNSResolver.setIspEnable(true);
                        enterActivity();
                    }
                }
            }
        }.startRequestPrivacyTask(groupUrl, usePDns);
    }

    /**
     * Expects configUrl and a "group" object mapping distroName to a channel key; if either is
     * missing, the JSONException is swallowed and the "chilly" fallback is skipped. Example: group
     * {"abc":"xyz"} with distroName "abc" gives channelName "xyz"; with any other distroName it
     * gives "chilly".
     */
    private void parseGroup(String groupJson) {
        LogUtil.Log(TAG, "parseGroup = " + groupJson);
        if (TextUtils.isEmpty(groupJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(groupJson);
            configUrl = jsonObject.getString("configUrl");
            JSONObject groupObject = jsonObject.getJSONObject("group");
            if (groupObject.has(getChannelId())) {
                channelName = groupObject.getString(getChannelId());
            }

            if (TextUtils.isEmpty(channelName)) {
                channelName = "chilly";
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Returns false if any field is missing: the channel object, "assets", "title", "text" or the
     * four button labels. The version check runs first, so a new version clears consent even when
     * a later field fails.
     */
    private boolean parseConfig(Context context, String configJson) {
        LogUtil.Log(TAG, "parseConfig = " + configJson);
        if (TextUtils.isEmpty(configJson)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            JSONObject groupObject = jsonObject.getJSONObject(channelName);

            if (groupObject.has("version")) {
                String version = groupObject.getString("version");
                compareVersion(context, version);
            }

            DialogInfo.privacyJson = groupObject.getJSONArray("assets");
            privacyJson = DialogInfo.privacyJson;
            DialogInfo.dialogTitle = groupObject.getString("title");
            DialogInfo.dialogDesc = groupObject.getString("text");
            DialogInfo.exitButton = groupObject.getString("exitButton");
            DialogInfo.cancelButton = groupObject.getString("cancelButton");
            DialogInfo.agreeButton = groupObject.getString("agreeButton");
            DialogInfo.disagreeButton = groupObject.getString("disagreeButton");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Example: stored "0" (never saved) with net "2" stores "2" and keeps consent; stored "1" with
     * net "2" clears consent and stores "2"; equal versions change nothing. In the consented path
     * the game has already entered, so a cleared consent shows up at the next launch's check.
     */
    void compareVersion(Context context, String netVersion) {
        String localVersion = (String) SPUtil.get(context, CURRENT_VERSION, "0");
        if (localVersion.equals("0")) {
            SPUtil.put(context, CURRENT_VERSION, netVersion);
        } else if (!localVersion.equals(netVersion)) {
            if (netVersion != null) {
                SPUtil.put(context, SP_PRIVACY, false);
                SPUtil.put(context, CURRENT_VERSION, netVersion);
            }
        }
    }

    public String getChannelId() {
        return SdkConfig.getInstance().distroName;
    }

    /**
     * Each asset entry has "key", a field named by that key's value that holds the display name,
     * and "url". Only the first occurrence of each name in the text gets the blue colour, the size
     * and the click span. Size example: 16 × 1.3 = 20.8, cast to 20dp because AbsoluteSizeSpan
     * gets dip true.
     */
    private SpannableString setSpannedString(final Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            SpannableString spannableString = new SpannableString(text);
            for (int i = 0; i < privacyJson.length(); i++) {
                String name = "";
                String key = "";
                String url = "";
                try {
                    key = privacyJson.getJSONObject(i).getString("key");
                    name = privacyJson.getJSONObject(i).getString(key);
                    url = privacyJson.getJSONObject(i).getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (text.contains(name)) {
                        int startIndex = text.indexOf(name);

                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlue)), startIndex, startIndex + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan((int) (privacyText_default_size * fontScale), true), startIndex, startIndex + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        String finalName = name;
                        String finalUrl = url;
                        String finalKey = key;
                        // A tap opens WebViewActivity with name, url and key; when the url is
                        // empty it shows the no-network toast instead.
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent i = new Intent(context, WebViewActivity.class);
                                i.putExtra("name", finalName);
                                i.putExtra("url", finalUrl);
                                i.putExtra("key", finalKey);
                                if (TextUtils.isEmpty(finalUrl)) {
                                    Toast.makeText(context, R.string.privacy_no_network_content, Toast.LENGTH_SHORT).show();
                                } else {
                                    startActivity(i);
                                }

                            }

                            // Overriding without calling super skips the default link colour and
                            // underline, so the blue ForegroundColorSpan shows with no underline.
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, startIndex, startIndex + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return spannableString;
        }
    }

    /**
     * Joins the asset's lines with no newlines between them; on IOException it returns whatever
     * was read, possibly an empty string.
     */
    public static String readLocalJson(Context context, String assetName) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = context.getResources().getAssets().open(assetName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            isr.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Refetches with needShowDialog false. On failure no dialog shows and the game, already
     * entered, is not started again; on success only hasData is set.
     */
    public void setDefaultData(Context context) {
        LogUtil.Log(TAG, "setDefaultData");
        Toast.makeText(context, R.string.privacy_no_network_content, Toast.LENGTH_SHORT).show();
        getPrivacyData(context, false);
    }

    /**
     * Sets the fullscreen window flag to hide the status bar, and hides the action bar when the
     * theme has one.
     */
    private void hideActionStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * Immersive sticky hides the navigation bar; a swipe shows the bars for a moment, and they
     * hide again on their own.
     */
    protected void hideBottomStatusBar() {
        View v = this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Returns the JSON text of the last entry whose "key" matches, or an empty string when none
     * matches; it throws if an entry has no "key".
     */
    public String getPrivacyJsonInfo(String key) throws JSONException {
        String info = "";
        for (int i = 0; i < privacyJson.length(); i++) {
            if (privacyJson.getJSONObject(i).getString("key").equals(key)) {
                info = privacyJson.getJSONObject(i).toString();
            }
        }
        return info;
    }

    /**
     * Dismisses any existing dialog first, so repeated calls from check and retry never stack two
     * loading dialogs.
     */
    private void showLoadingDialog(Context context) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("网络数据加载中...");
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void setButtonFocusListener(Context context, final Button button) {
        // Focusable in touch mode lets requestFocus work on touch screens, so focus, and the
        // orange/gray colouring, applies there too.
        button.setFocusableInTouchMode(true);
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button.setTextColor(context.getResources().getColor(R.color.colorOrange));
                } else {
                    button.setTextColor(context.getResources().getColor(R.color.colorGray));
                }
            }
        });
    }

}

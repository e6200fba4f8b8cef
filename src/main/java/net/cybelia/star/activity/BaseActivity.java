package net.cybelia.star.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;
import net.cybelia.star.util.PointsManager;

/**
 * Base of every screen: settings, EventBus registration, toasts and dialogs.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * False once the user has blocked ads.
     */
    public static boolean mDisplayAds = true;
    /**
     * False when the online config blocks ads for this channel.
     */
    public static boolean mOnlineDisplayAds = true;
    /**
     * False when the online config blocks VIP for this channel.
     */
    public static boolean mDisplayVip = true;
    /**
     * Pay ways the online config allows: bits Constants.PAY_STATE_*.
     */
    protected static int mPayState = Constants.PAY_STATE_WEIXIN | Constants.PAY_STATE_ALIPAY | Constants.PAY_STATE_CODE;
    protected static int mPayPluginVersion = Constants.DEFAULT_PAY_PLUGIN_VERSION;

    protected Configuration mConfig;
    protected LayoutInflater mLayoutInflater;
    protected FragmentManager mFragmentManager;
    protected String mTag;
    protected PointsManager mPointsManager;

    public interface Callback {
        void callback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = Configuration.getInstance(getApplicationContext());
        mLayoutInflater = LayoutInflater.from(this);
        mFragmentManager = getSupportFragmentManager();
        mTag = getClass().getSimpleName();
        mPointsManager = PointsManager.getInstance();
        loadOnlineConfig(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The online config lists (comma separated) the channels where ads and VIP are blocked.
     */
    private static void loadOnlineConfig(Context context) {
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        String channel = NormalUtils.getChannel(context);
        mOnlineDisplayAds = !Arrays.asList(agent.getConfigParams(Constants.ONLINE_CONFIG_BLOCK_ADS,
                Constants.DEFAULT_BLOCK_ADS).split(",")).contains(channel);
        mDisplayVip = !Arrays.asList(agent.getConfigParams(Constants.ONLINE_CONFIG_BLOCK_VIP,
                Constants.DEFAULT_BLOCK_VIP).split(",")).contains(channel);
        mPayState = Integer.parseInt(agent.getConfigParams(Constants.ONLINE_CONFIG_PAY_STATE, String.valueOf(mPayState)));
        mPayPluginVersion = Integer.parseInt(agent.getConfigParams(Constants.ONLINE_CONFIG_PAY_PLUGIN_VERSION,
                String.valueOf(Constants.DEFAULT_PAY_PLUGIN_VERSION)));
    }

    /**
     * Events posted on the EventBus, e.g. "event_update_new"; screens that listen override it.
     */
    public void onEventMainThread(String event) {
    }

    protected void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers the text to the apps that take plain text.
     */
    public void shareText(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share_label)));
    }

    /**
     * Native ad stand-in: the ad service is not available, so no ad is shown.
     */
    protected void loadNativeAD() {
    }

    protected void destroyNativeAD() {
    }

    /**
     * A random nickname for a visitor who is not logged in.
     */
    protected String getRadomUser() {
        return getString(R.string.radom_user, 1000 + new java.util.Random().nextInt(9000));
    }

    /**
     * Lets the user pick a constellation, the list scrolled to currentId; the pick is broadcast to
     * the screens that show it.
     */
    public void pickConstellation(int currentId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setDialogTitle(R.string.pick_constellation)
                .setDialogItems(R.array.constellation_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendBroadcast(new Intent(Constants.ACTION_PICK_CONSTELLATION).putExtra("extra_constellation_id", which),
                                Constants.PERMISSION_UPDATE_DATA);
                    }
                })
                .show();
        ((ListView) dialog.findViewById(R.id.listItems)).setSelection(currentId);
    }

    /**
     * Lets the user pick a zodiac, the list scrolled to currentId; the pick is broadcast to the
     * screens that show it.
     */
    public void pickZodiac(int currentId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setDialogTitle(R.string.pick_zodiac)
                .setDialogItems(R.array.zodiac_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendBroadcast(new Intent(Constants.ACTION_PICK_ZODIAC).putExtra("extra_zodiac_id", which),
                                Constants.PERMISSION_UPDATE_DATA);
                    }
                })
                .show();
        ((ListView) dialog.findViewById(R.id.listItems)).setSelection(currentId);
    }

    /**
     * Fills the text with "agree to the services agreement and privacy policy", both links.
     */
    protected void displayPrivacyServices(TextView textView) {
        final String servicesAgreement = getString(R.string.services_agreement);
        final String privacyPolicy = getString(R.string.privacy_policy);
        String text = getString(R.string.agree_privacy_services, servicesAgreement, privacyPolicy);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(servicesAgreement);
        spannable.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(BaseActivity.this, servicesAgreement, servicesAgreement, 0, null, Constants.SERVICES_AGREEMENT_URL, true);
            }
        }, false), start, start + servicesAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = text.indexOf(privacyPolicy);
        spannable.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(BaseActivity.this, privacyPolicy, privacyPolicy, 0, null, Constants.PRIVACY_POLICY_URL, true);
            }
        }, false), start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the text of a Bmob error; 206 (the login is no longer valid) also logs out.
     */
    protected void doneBmobException(BmobException e) {
        int errorId = ErrorUtils.getError(this, e.getErrorCode());
        if (e.getErrorCode() == 206) {
            doneCode206();
        }
        if (errorId != 0) {
            toast(errorId);
        } else {
            toast(e.toString());
        }
    }

    /**
     * The login is no longer valid: log out, tell the screens, and ask for a new login.
     */
    protected void doneCode206() {
        BmobUser.logOut();
        EventBus.getDefault().post("event_update_user_data");
        LoginActivity.open(this);
    }

    /**
     * A provisional id of a new order; Bmob Pay replaces it with its own order number.
     */
    protected String getOrderId() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Bmob Pay needs no set-up before a payment: the pay stand-in (c.b.BP) has no init step.
     */
    protected void startBmobPay() {
    }

    /**
     * Offers to install (or update) the WeChat pay plugin of Bmob Pay from the app market.
     */
    protected void displayInstallPayPluginDialog(int messageId) {
        showDialog(R.string.friend_hint, messageId, R.string.cancel, R.string.install_label, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NormalUtils.installAppOnMarket(BaseActivity.this, Constants.PACKAGE_BMOB_PAY);
                    }
                });
    }

    /**
     * Opens a QQ chat with the number.
     */
    protected void openQQ(String qq) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            toast(R.string.open_failure);
        }
    }

    protected void openWeixin() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(Constants.PACKAGE_WEIXIN);
        if (intent != null) {
            startActivity(intent);
        } else {
            toast(R.string.open_failure);
        }
    }

    /**
     * Shares the luck text, with the image at imagePath when there is one.
     */
    public void shareImageOfLuck(ConstellationData data, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (data != null) {
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_luck_format, getString(R.string.app_name), data.getSummary()));
        }
        if (imagePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_label)));
    }

    /**
     * Tells the media scanner about a new file, so galleries list it.
     */
    public void scanMedia(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }

    /**
     * Downloads the image at url into the image folder, in the background, with a toast.
     */
    public void saveImageToSdcard(final String url) {
        new AbstractAsyncTask<Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                File file = new File(NormalUtils.getImageRoot(getBaseContext()), url.substring(url.lastIndexOf('/') + 1));
                try (InputStream is = new URL(url).openStream(); OutputStream os = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    scanMedia(result);
                    toast(R.string.save_image_success);
                } else {
                    toast(R.string.save_image_failure);
                }
            }
        }.execute();
    }

    public void displayInputError(EditText editText, int resId) {
        editText.setError(getString(resId));
        editText.requestFocus();
    }

    protected void hiddenInputMethod() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected AlertDialog showDialog(int titleId, int messageId, int button1Id, int button2Id,
                                     DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        return new AlertDialog.Builder(this)
                .setDialogTitle(titleId)
                .setDialogMessage(messageId)
                .setButton1(button1Id, listener1)
                .setButton2(button2Id, listener2)
                .show();
    }

    /**
     * Asks the user to rate the app; the positive button runs positive, the negative one negative
     * (may be null).
     */
    public void evaluateApp(int messageId, int positiveId, int negativeId, final Callback positive, final Callback negative) {
        showDialog(R.string.friend_hint, messageId, negativeId, positiveId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negative != null) {
                    negative.callback();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positive != null) {
                    positive.callback();
                }
            }
        });
    }

    /**
     * Lets the user pick the text size of content pages; the index is saved, then callback runs.
     */
    public void displayContentTextSizeOptionsDialog(final Callback callback) {
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.content_text_size)
                .setDialogItems(R.array.content_text_size_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mConfig.setContentTextSizeIndex(which);
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                })
                .show();
    }

    /**
     * Shows an HTML text; relative links resolve against the assets.
     */
    protected void loadWeb(WebView webView, String html) {
        webView.loadDataWithBaseURL(Constants.ASSET_ROOT_DIR, html, "text/html", "utf-8", null);
    }

    /**
     * A row with the label on the left and the value (none when null) on the right; not attached
     * to parent. selectable lets the user copy the value.
     */
    protected View createHorizontalItem(ViewGroup parent, String label, String value, boolean selectable) {
        return createItem(R.layout.item_horizontal, parent, label, value, selectable);
    }

    /**
     * A row with the label above a multi-line value.
     */
    protected View createVerticalItem(ViewGroup parent, String label, String value, boolean selectable) {
        return createItem(R.layout.item_vertical, parent, label, value, selectable);
    }

    /**
     * A vertical row whose value text [start, end) is a link to listener, drawn in color (-1: the
     * link colour of the theme).
     */
    protected View createVerticalItem(ViewGroup parent, String label, String value, int start, int end,
                                      View.OnClickListener listener, int color, boolean selectable) {
        View view = createItem(R.layout.item_vertical, parent, label, value, selectable);
        TextView textValue = (TextView) view.findViewById(R.id.textValue);
        SpannableString text = new SpannableString(value);
        text.setSpan(new Clickable(listener, false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != -1) {
            text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textValue.setText(text);
        textValue.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    /**
     * A row with the label and 0 to 5 stars.
     */
    protected View createRatingItem(ViewGroup parent, String label, int rating, boolean selectable) {
        View view = createItem(R.layout.item_rating, parent, label, null, selectable);
        ((RatingBar) view.findViewById(R.id.ratingValue)).setRating(rating);
        return view;
    }

    protected View createHorizontalLine(ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.item_line, parent, false);
    }

    private View createItem(int layoutId, ViewGroup parent, String label, String value, boolean selectable) {
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        ((TextView) view.findViewById(R.id.textLabel)).setText(label);
        TextView textValue = (TextView) view.findViewById(R.id.textValue);
        if (textValue != null) {
            textValue.setText(value);
            textValue.setVisibility(value == null ? View.GONE : View.VISIBLE);
            textValue.setTextIsSelectable(selectable);
        }
        return view;
    }

    /**
     * A link in a text: taps go to the listener; the colour comes from the text's own spans.
     */
    public static class Clickable extends ClickableSpan {
        private View.OnClickListener mListener;
        private boolean mUnderline;

        public Clickable(View.OnClickListener listener, boolean underline) {
            mListener = listener;
            mUnderline = underline;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(mUnderline);
        }
    }
}

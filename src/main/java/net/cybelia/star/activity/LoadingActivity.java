/*
 * Runs the launch screen. It starts background checks that refresh locally cached tests, news and
 * luck data from the Bmob backend, and may first show a consent dialog for permissions and
 * policies. It then walks the runtime-permission flow, imports the bundled database when needed,
 * and shows a splash ad or waits a fixed delay before opening MainActivity. Dialog buttons,
 * permission callbacks and ad listener events all lead to either openMain(), which starts
 * MainActivity and finishes this screen, or finish(), which leaves the app on this screen.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.fragment.LuckFragment;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.util.DatabaseManager;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;
import net.cybelia.star.util.PermissionUtils;
import net.cybelia.star.util.PointsManager;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own SplashADListener, so the ad SDK's dismiss and no-ad events drive the move to the
 * main screen.
 */
public class LoadingActivity extends BaseActivity implements SplashADListener {
    /**
     * Wait in milliseconds before opening the main screen when no splash ad is shown or none could
     * be fetched; 3000 means three seconds.
     */
    private static final long DELAY_TIME = 3000;

    /**
     * Request code passed to requestMorePermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    /**
     * The same array is used for the first check, for each repeated request and for reading
     * results, so all five permissions are always handled as one group.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Created as a field, so it binds to the thread that builds the activity, and the delayed
     * runnable in openMainForDelayed runs there.
     */
    private Handler mHandler = new Handler();
    private SplashAD mSplashAD;
    private FrameLayout mContainer;
    private DatabaseManager mDatabaseManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        OnlineConfigAgent.getInstance().updateOnlineConfig();

        mDatabaseManager = DatabaseManager.getInstance(getBaseContext());

        mContainer = (FrameLayout) findViewById(R.id.splashContainer);

        // The update checks need the network and return through async callbacks, so they run
        // alongside the permission flow below and never hold it up.
        if (NetworkUtils.isConnected(getBaseContext())) {
            checkUpdatedOfPsychologicalTest();
            checkUpdatedOfNews();
            checkUpdatedOfLuck();
        }

        // The instructions dialog appears only when both the stored flag and the build constant
        // are true; otherwise the permission flow starts at once.
        if (mConfig.getDisplayPermissionUseInstructions()
                && Constants.DISPLAY_PERMISSION_USE_INSTRUCTIONS) {
            showPermissionUseInstructions();
        } else {
            requestPermissions();
        }
    }

    /**
     * Builds the consent dialog whose agreement and privacy titles are pink, tappable links that
     * open the matching web pages.
     */
    private void showPermissionUseInstructions() {
        View view = mLayoutInflater.inflate(R.layout.permission_use_instructions, null, false);
        TextView textPermissionUseInstructions = (TextView) view.findViewById(R.id.textPermissionUseInstructions);

        final String servicesAgreement = getString(R.string.services_agreement);
        final String privacyPolicy = getString(R.string.privacy_policy);

        String permissionUseInstructions = getString(R.string.permission_use_instructions, getString(R.string.app_name), servicesAgreement, privacyPolicy);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(permissionUseInstructions);

        View.OnClickListener servicesAgreementListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(LoadingActivity.this, servicesAgreement, servicesAgreement, 0, null, "http://www.app-site.example/services_agreement.html", true);
            }
        };
        View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(LoadingActivity.this, privacyPolicy, privacyPolicy, 0, null, "http://www.app-site.example/privacy_policy.html", true);
            }
        };

        // Each span range comes from the first place the title text appears in the formatted
        // message, so the title must appear there verbatim.
        int servicesAgreementIndex = permissionUseInstructions.indexOf(servicesAgreement);
        int servicesAgreementEndIndex = servicesAgreementIndex + servicesAgreement.length();
        // The colour span is exclusive-inclusive and the click span exclusive-exclusive; both
        // cover the same range, from the start index up to start plus title length.
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), servicesAgreementIndex, servicesAgreementEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new Clickable(servicesAgreementListener, false), servicesAgreementIndex, servicesAgreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyPolicyIndex = permissionUseInstructions.indexOf(privacyPolicy);
        int privacyPolicyEndIndex = privacyPolicyIndex + privacyPolicy.length();
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), privacyPolicyIndex, privacyPolicyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new Clickable(privacyPolicyListener, false), privacyPolicyIndex, privacyPolicyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textPermissionUseInstructions.setText(stringBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        textPermissionUseInstructions.setMovementMethod(LinkMovementMethod.getInstance());

        // The dialog cannot be cancelled, so the user must tap agree (continue) or disagree
        // (finish).
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.friend_hint)
                .setDialogView(view)
                .setButton1(R.string.disagree, mDisagreeListener)
                .setButton2(R.string.agree, mAgreeListener)
                .setDialogCancelable(false)
                .show();
    }

    /**
     * When canMakeSmores() is false, the permission check is skipped and the flow goes straight to
     * loadSplashAD().
     */
    private void requestPermissions() {
        if (PermissionUtils.canMakeSmores()) {
            PermissionUtils.checkMorePermissions(this, PERMISSIONS, mCheckPermissionCheckCallBack);
        } else {
            loadSplashAD();
        }
    }

    /**
     * Re-checks the whole PERMISSIONS group rather than reading grantResults, and reports through
     * the second callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, mRequestPermissionCheckCallBack);
        }
    }

    /**
     * Handles the first check, before any system prompt. If all are granted, loading continues; if
     * some were declined, the user is asked to allow them.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
            if (message != null)
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
        }

        // In this first-check case the system request is made again directly, without showing an
        // explanation dialog.
        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * Handles the result after the system prompt. A permanent refusal leads to the settings dialog
     * instead of another request.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permissions) {
            String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permissions);
            if (message != null)
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {
            String message = PermissionUtils.getOpenAppPermissionMessage(getBaseContext(), permissions);
            if (message != null)
                showPermissionsDialog(message, R.string.open_permission, mOpenListener);
        }
    };

    /**
     * Shows a non-cancellable dialog whose first button always finishes the activity and whose
     * second button runs the given listener.
     */
    private void showPermissionsDialog(String message, int ok, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.request_permission_title)
                .setDialogMessage(message)
                .setButton1(R.string.cancel_permission, mCancelListener)
                .setButton2(ok, listener)
                .setDialogCancelable(false)
                .show();
    }

    /**
     * Saves false, so the consent dialog is skipped on later launches, then continues with
     * permissions.
     */
    private DialogInterface.OnClickListener mAgreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mConfig.setDisplayPermissionUseInstructions(false);
            requestPermissions();
        }
    };

    private DialogInterface.OnClickListener mDisagreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * Opens the app's settings page and closes this screen, so the flow restarts on the next
     * launch.
     */
    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(LoadingActivity.this);
            finish();
        }
    };

    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * The database import is started asynchronously and does not delay the ad or the timed
     * navigation that follows.
     */
    private void loadSplashAD() {
        if (mDatabaseManager.needImportDatabase()) {
            importDatabaseTask();
        }

        // The ad is shown only when both the local and the online ad flags are true; otherwise the
        // main screen opens after DELAY_TIME.
        if (mDisplayAds && mOnlineDisplayAds) {
            String appId = "YOUR_SPLASH_APP_ID";
            String placementId = "YOUR_SPLASH_PLACEMENT_ID";
            // This activity is the listener, so navigation continues from onADDismissed or onNoAD.
            mSplashAD = new SplashAD(this, appId, placementId, this);
            if (mSplashAD != null) {
                mSplashAD.fetchAndShowIn(mContainer);
                LogUtils.i(mTag, mSplashAD.toString());
            }
        } else {
            openMainForDelayed();
        }
    }

    @Override
    public void onADClicked() {
        LogUtils.i(mTag, "onADClicked");
    }

    /**
     * Opens the main screen as soon as the ad closes, with no extra delay.
     */
    @Override
    public void onADDismissed() {
        LogUtils.i(mTag, "onADDismissed");
        openMain();
    }

    @Override
    public void onADPresent() {
        LogUtils.i(mTag, "onADPresent");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        LogUtils.i(mTag, "onADTick:" + millisUntilFinished);
    }

    /**
     * When no ad can be fetched, falls back to the same 3-second wait used when ads are disabled.
     */
    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(mTag, "onNoAD，eCode=" + adError.getErrorCode());
        openMainForDelayed();
    }

    @Override
    public void onADExposure() {
        LogUtils.i(mTag, "onADExposure");
    }

    /**
     * Left empty so the back key cannot leave the screen in the middle of the launch flow.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * importDatabase() runs on the io scheduler, and its Boolean result is delivered on the main
     * thread so the toast can be shown.
     */
    private void importDatabaseTask() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(mDatabaseManager.importDatabase());
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        if (isSuccess) {
                            toast(R.string.import_database_success);
                        } else {
                            toast(R.string.import_database_failed);
                        }
                    }
                });
    }

    /**
     * On the first call, when the new-user flag is false, points are granted only if the balance
     * is zero or less and the award succeeds; the flag is then set to true either way. On later
     * calls, check-in points are awarded only while getAwardPointsForCheckin() returns true, and
     * setAwardPointsForCheckin() is called after each success.
     */
    protected void awardPointsForCheckin() {
        if (!mConfig.getAwardNewUserPoints()) {
            if (mPointsManager.queryPoints() <= 0
                    && PointsManager.getInstance().awardPoints(Constants.NEW_USER_POINTS)) {
                toast(getString(R.string.award_success, String.valueOf(Constants.NEW_USER_POINTS)));
                mConfig.setAwardPointsForCheckin();
            }
            mConfig.setAwardNewUserPoints(true);
        } else {
            if (mConfig.getAwardPointsForCheckin()) {
                if (PointsManager.getInstance().awardPoints(Constants.CHECKIN_POINTS)) {
                    toast(getString(R.string.award_success, String.valueOf(Constants.CHECKIN_POINTS)));
                    mConfig.setAwardPointsForCheckin();
                }
            }
        }
    }

    /**
     * Grants ad-click points only while the config allows it, and records the award after a
     * successful grant.
     */
    protected void awardPointsForClickAds() {
        if (mConfig.getAwardPointsForClickAds()) {
            if (mPointsManager.awardPoints(Constants.CLICK_ADS_POINTS)) {
                toast(getString(R.string.award_success, String.valueOf(Constants.CLICK_ADS_POINTS)));
                mConfig.setAwardPointsForClickAds();
            }
        }
    }

    /**
     * Fetches only the most recently updated visible test (sorted by updatedAt descending, limit
     * 1) and compares its objectId with the config. On a change it sets the updated flag and
     * clears the local tests so they are reloaded; errors or an empty result leave the local data
     * untouched.
     */
    private void checkUpdatedOfPsychologicalTest() {
        BmobQuery<PsychologicalTest> query = new BmobQuery<>();
        query.addWhereEqualTo("visibility", 1);
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<PsychologicalTest>() {
            @Override
            public void done(List<PsychologicalTest> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    PsychologicalTest psychologicalTest = list.get(0);
                    if (psychologicalTest != null) {
                        String objectId = psychologicalTest.getObjectId();
                        boolean updated = mConfig.checkPsychologicalTestUpdated(objectId);
                        if (updated) {
                            mConfig.setUpdatedOfPsychologicalTest(updated);
                            deleteAllPsychologicalTest();
                        }
                    }
                }
            }
        });
    }

    private int deleteAllPsychologicalTest() {
        return DataSupport.deleteAll(LocalPsychologicalTest.class);
    }

    /**
     * Same check as for tests, applied to the newest visible news item and the local news table.
     */
    private void checkUpdatedOfNews() {
        BmobQuery<News> query = new BmobQuery<>();
        query.addWhereEqualTo("visibility", 1);
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<News>() {
            @Override
            public void done(List<News> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    News news = list.get(0);
                    if (news != null) {
                        String objectId = news.getObjectId();
                        boolean updated = mConfig.checkNewsUpdated(objectId);
                        if (updated) {
                            mConfig.setUpdatedOfNews(updated);
                            deleteAllNews();
                        }
                    }
                }
            }
        });
    }

    private int deleteAllNews() {
        return DataSupport.deleteAll(LocalNews.class);
    }

    /**
     * A negative stored constellation id skips the query. Otherwise one key is built for each luck
     * category with this id, and all matching remote rows are fetched at once.
     */
    private void checkUpdatedOfLuck() {
        final int id = mConfig.getConstellationId();
        if (id >= 0) {
            List<String> keyList = new ArrayList<>();
            for (int category : LuckFragment.LuckParam.CATEGORIES) {
                String key = LuckUtils.getKey(getBaseContext(), category, id);
                keyList.add(key);
            }
            BmobQuery<Luck> query = new BmobQuery<>();
            query.addWhereContainedIn("key", keyList);
            query.order("-updatedAt");
            query.findObjects(new FindListener<Luck>() {
                @Override
                public void done(List<Luck> list, BmobException e) {
                    if (e == null && list != null && list.size() > 0) {
                        // Local luck rows are replaced only when the query succeeds with at least
                        // one row, so a failure keeps the old cache.
                        deleteAllLuck();
                        insertLuck(list);
                    }
                }
            });
        }
    }

    /**
     * Converts each remote row into a LocalLuck and saves them all in one batch call.
     */
    private void insertLuck(List<Luck> list) {
        List<LocalLuck> localLuckList = new ArrayList<>();
        for (Luck luck : list) {
            LocalLuck localLuck = new LocalLuck(luck);
            localLuckList.add(localLuck);
        }
        DataSupport.saveAll(localLuckList);
    }

    private int deleteAllLuck() {
        return DataSupport.deleteAll(LocalLuck.class);
    }

    /**
     * Posts openMain() on mHandler to run after DELAY_TIME.
     */
    private void openMainForDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, DELAY_TIME);
    }

    /**
     * Finishes the splash screen after starting MainActivity.
     */
    private void openMain() {
        MainActivity.open(this);
        finish();
    }
}

/*
 * Lets the user buy or activate a membership that hides ads. A server query loads the visible
 * plans in their stored order, ProcessDataTask translates them and hands them to VipAdapter, and a
 * row tap sets mSelectedIndex, which the row highlight, the price label and the purchase path all
 * read. A purchase builds mOrderForm in bmobPay before the payment starts, and the mPListener
 * callbacks then fill in, save and apply that same form. A successful payment and a valid
 * activation code both end in doneOrder, which extends the user's deadline from server time and
 * sets the order's availability to true.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import c.b.BP;
import c.b.PListener;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.BlockAdsVip;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class VipActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Row selected when the screen opens; with 0 the first plan's price is shown as soon as the
     * data arrives, because setMoneyText reads this index after the adapter is filled.
     */
    private static final int DEFAULT_SELECTED_INDEX = 0;

    /**
     * Position whose row shows the recommend label in getView; it is a fixed position, not a
     * property of the plan, so whichever plan sorts first by the server's order column gets the
     * label.
     */
    private static final int DEFAULT_RECOMMEND_INDEX = 0;

    private TextView mTextTitle;
    private TextView mTextEmpty;
    private View mGroupUser;
    private CircleImageView mImageUser;
    private TextView mTextNickName;
    private TextView mTextVipState;
    private ImageButton mBtnBack;
    private ListView mListVip;
    private TextView mTextMoney;
    private View mGroupMoney;
    private Button mBtnGetActivationCode;
    private EditText mEditCode;
    private Button mBtnActivate;
    private Button mBtnWeixinPay;
    private Button mBtnAlipay;
    private View mProgress;
    private TextView mTextVipBrief;

    private VipAdapter mAdapter;
    private ImageButton mBtnRight;

    /**
     * Position in VipAdapter of the chosen plan, shared by getView's highlight, setMoneyText and
     * bmobPay. It is not checked against the list size here; VipAdapter.get returns null for an
     * out-of-range value, which each reader treats as no plan.
     */
    private int mSelectedIndex = DEFAULT_SELECTED_INDEX;

    /**
     * Order built by bmobPay just before the payment starts; the mPListener callbacks complete and
     * save this same object, so it must be set before BP.pay is called.
     */
    private OrderForm mOrderForm;

    /**
     * Read once in initViews and reapplied to every row in getView.
     */
    private int mVipItemPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initViews();
    }

    /**
     * 初始化所有view
     */
    private void initViews() {
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mGroupUser = findViewById(R.id.groupUser);
        mImageUser = (CircleImageView) findViewById(R.id.imageUser);
        mTextNickName = (TextView) findViewById(R.id.textNickName);
        mTextVipState = (TextView) findViewById(R.id.textVipState);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mListVip = (ListView) findViewById(R.id.listVip);
        mTextMoney = (TextView) findViewById(R.id.textMoney);
        mGroupMoney = findViewById(R.id.groupMoney);
        mBtnGetActivationCode = (Button) findViewById(R.id.btnGetActivationCode);
        mEditCode = (EditText) findViewById(R.id.editCode);
        mBtnActivate = (Button) findViewById(R.id.btnActivate);
        mBtnWeixinPay = (Button) findViewById(R.id.btnWeixinPay);
        mBtnAlipay = (Button) findViewById(R.id.btnAlipay);
        mTextVipBrief = (TextView) findViewById(R.id.textVipBrief);
        mProgress = findViewById(R.id.progress);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        // The right title-bar button opens the order history screen in onClick.
        mBtnRight.setImageResource(R.drawable.ic_statusbar_order);
        mBtnRight.setVisibility(View.VISIBLE);

        mListVip.setOnItemClickListener(this);
        mBtnGetActivationCode.setOnClickListener(this);
        mBtnWeixinPay.setOnClickListener(this);
        mBtnAlipay.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mVipItemPadding = getResources().getDimensionPixelSize(R.dimen.vip_item_padding);

        mAdapter = new VipAdapter();
        mListVip.setAdapter(mAdapter);

        mBtnBack.setOnClickListener(this);
        mBtnActivate.setOnClickListener(this);
        mTextTitle.setText(R.string.block_ads);

        // mPayState is a bit set, and each payment option shows only when its own bit is present.
        // For example, with only the PAY_STATE_CODE bit set, both payment buttons and the brief
        // text are hidden while the get-code button stays visible; the activate button and code
        // field are not gated.
        boolean isSupportWeixinPay =  (mPayState & Constants.PAY_STATE_WEIXIN) == Constants.PAY_STATE_WEIXIN;
        boolean isSupportAlipay = (mPayState & Constants.PAY_STATE_ALIPAY) == Constants.PAY_STATE_ALIPAY;
        boolean isSupportCodePay = (mPayState & Constants.PAY_STATE_CODE) == Constants.PAY_STATE_CODE;
        mBtnWeixinPay.setVisibility(isSupportWeixinPay ? View.VISIBLE : View.GONE);
        mBtnAlipay.setVisibility(isSupportAlipay ? View.VISIBLE : View.GONE);
        mBtnGetActivationCode.setVisibility(isSupportCodePay ? View.VISIBLE : View.GONE);
        // The brief shows when at least one online payment button shows, regardless of the code
        // option.
        mTextVipBrief.setVisibility(isSupportWeixinPay || isSupportAlipay ? View.VISIBLE : View.GONE);

        // initData fills the user header from the locally cached user, while loadData fetches
        // plans from the server; the price label stays unset until that fetch and ProcessDataTask
        // finish.
        initData();
        loadData();
    }

    /**
     * Fills the header from the cached current user. The state text has three cases: no deadline
     * gives the buy prompt, a deadline that UserUtils.isVIP accepts is shown as a date, and any
     * other deadline reads as expired. A logged-out user hides the header group, yet the avatar
     * call still runs with a null url so the view holds the default image.
     */
    private void initData() {
        User user = User.getCurrentUser(User.class);
        boolean isLogin = UserUtils.isLogin(user);
        String url = null;
        if (isLogin) {
            BmobFile file = user.getIcon();
            if (file != null) {
                url = file.getUrl();
            }

            BmobDate deadline = user.getVipDeadline();
            if (deadline == null) {
                mTextVipState.setText(R.string.vip_state_buy);
            } else {
                if (UserUtils.isVIP(user)) {
                    mTextVipState.setText(getString(R.string.vip_state_date, deadline.getDate()));
                } else {
                    mTextVipState.setText(R.string.vip_state_overdue);
                }
            }
            mTextNickName.setText(user.getNickname());
        } else {
            mGroupUser.setVisibility(View.GONE);
        }
        GlideDisplayUtils.display(getBaseContext(), mImageUser, url, R.drawable.ic_user_default, R.drawable.ic_user_default);
    }

    /**
     * Shows the spinner, then queries BlockAdsVip rows whose visibility is true, sorted by their
     * order column. On success the price group is shown at once while the rows are still being
     * processed; on an error or a null list the empty text replaces it. An empty but successful
     * result still takes the success path, leaving an empty list and the not_available price. The
     * spinner is hidden in both branches.
     */
    private void loadData() {
        mProgress.setVisibility(View.VISIBLE);
        BmobQuery<BlockAdsVip> query = new BmobQuery<>();
        query.order("order");
        query.addWhereEqualTo("visibility", true);
        query.findObjects(new FindListener<BlockAdsVip>() {
            @Override
            public void done(List<BlockAdsVip> list, BmobException e) {
                if (e == null && list != null) {
                    processData(list);
                    mGroupMoney.setVisibility(View.VISIBLE);
                } else {
                    mTextEmpty.setVisibility(View.VISIBLE);
                    mGroupMoney.setVisibility(View.GONE);
                }
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    private void processData(List<BlockAdsVip> data) {
        new ProcessDataTask(data).execute();
    }

    /**
     * Runs translate on each plan in doInBackground, then in onPostExecute swaps the plans into
     * the adapter, redraws, and refreshes the price for mSelectedIndex. Null entries are skipped
     * by translate but still passed to the adapter.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {

        private List<BlockAdsVip> mAllData;

        public ProcessDataTask(List<BlockAdsVip> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (BlockAdsVip vip : mAllData) {
                if (vip != null) {
                    vip.translate(getBaseContext());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mAdapter.addAll(mAllData);
            mAdapter.notifyDataSetChanged();
            // Must follow addAll, since the price comes from the adapter's new contents.
            setMoneyText();
        }
    }

    /**
     * 点击事件
     * @param parent parent instanceof ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the index is stored; notifyDataSetChanged makes getView move the highlight to the
        // new row, and the price label follows.
        mSelectedIndex = position;
        mAdapter.notifyDataSetChanged();
        setMoneyText();
    }

    /**
     * 设置当前选中项的金额
     */
    private void setMoneyText() {
        // Reads the plan at mSelectedIndex; when the list is empty or the index is out of range,
        // get returns null and the label shows not_available instead of a number.
        if (mAdapter != null) {
            BlockAdsVip vip = mAdapter.get(mSelectedIndex);
            if (vip != null) {
                double money = vip.getMoney();
                mTextMoney.setText(String.valueOf(money));
            } else {
                mTextMoney.setText(R.string.not_available);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the stored views; the weixin button passes false and the
        // alipay button true to bmobPay.
        if (mBtnBack == v) {
            finish();
        } else if(mBtnGetActivationCode == v) {
            getActivateionCode();
        } else if (mBtnWeixinPay == v) {
            bmobPay(false);
        } else if (mBtnAlipay == v) {
            bmobPay(true);
        } else if (mBtnActivate == v) {
            doneActivateionCode();
        } else if (mBtnRight == v) {
            OrderActivity.open(this, User.getCurrentUser(User.class));
        }
    }

    /**
     * Bmob支付
     * @param is_alipay
     */
    protected void bmobPay(boolean is_alipay) {
        // Each path first confirms its payment app is installed and returns with a toast if not.
        // The weixin path also requires the plugin package to be at least mPayPluginVersion; when
        // it is not, the dialog text tells an outdated install from a missing one, and the method
        // stops without creating an order.
        if (is_alipay) {
            boolean isAlipayInstall = NormalUtils.checkPackageInstalled(this, "com.eg.android.AlipayGphone", true);
            if (!isAlipayInstall) {
                toast(R.string.please_install_alipay);
                return;
            }
        } else {
            boolean isWeixinInstall = NormalUtils.checkPackageInstalled(this, "com.tencent.mm", true);
            if (!isWeixinInstall) {
                toast(R.string.please_install_weixin);
                return;
            } else {
                boolean isAppUpToDate = BP.isAppUpToDate(getBaseContext(), "cn.bmob.knowledge", mPayPluginVersion);
                if (!isAppUpToDate) {
                    boolean checkPackageInstalled = NormalUtils.checkPackageInstalled(this, "cn.bmob.knowledge", false);
                    if (checkPackageInstalled) {
                        displayInstallPayPluginDialog(R.string.not_new_version_plugin);
                    } else {
                        displayInstallPayPluginDialog(R.string.not_install_plugin);
                    }

                    return;
                }
            }
        }

        // The selected plan is read only after the checks pass; with no plan the user is asked to
        // pick one and no order is created.
        BlockAdsVip vip = mAdapter != null ? mAdapter.get(mSelectedIndex) : null;
        if (vip != null) {
            // getOrderId supplies a local id; the orderId callback later overwrites it with the id
            // the payment reports.
            String orderId = getOrderId();
            String payName = getString(R.string.pay_name_block_ads);
            String vipName = vip.getName();
            double money = vip.getMoney();
            String payDescript = getString(R.string.pay_descript_block_ads, vipName);
            String channelValue = NormalUtils.getChannel(getBaseContext());
            // An empty channel is recorded as unknow, the same fallback doneOrder uses.
            String channel = TextUtils.isEmpty(channelValue) ? "unknow" : channelValue;
            User user = User.getCurrentUser(User.class);
            String payLabel = getString(is_alipay ? R.string.alipay_pay_label : R.string.weixin_pay_label);
            // The form starts with isPay false; succeed flips it to true before saving, while fail
            // saves it as is, so an attempt that ends in either callback leaves a saved record.
            mOrderForm = new OrderForm(user, orderId, vip, payName, payDescript, false, payLabel, channel, false, money);

            startBmobPay();
            BP.pay(payName, payDescript, money, is_alipay, mPListener);
        } else {
            toast(R.string.please_select_package);
        }
    }

    /**
     * Shows a dialog with two contact lines. Tapping either one closes the dialog, copies the
     * shown value to the clipboard, toasts, then opens the matching app, so the value is ready to
     * paste there. The dialog's ok and cancel buttons get no listeners here.
     */
    private void getActivateionCode() {
        // Inflated against mListVip only for layout params; attachToRoot is false so the view is
        // not added to the list.
        View view = mLayoutInflater.inflate(R.layout.get_activation_code, mListVip, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setDialogTitle(R.string.get_activation_code)
                .setDialogView(view)
                .setButton2(R.string.ok, null)
                .setButton1(R.string.cancel, null)
                .show();

        TextView textQQ = (TextView) view.findViewById(R.id.textQQ);
        textQQ.setText(getString(R.string.qq_contact, "123456789"));
        textQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ClipboardUtils.copy(getBaseContext(), "123456789");
                toast(R.string.copy_success);
                openQQ("123456789");
            }
        });

        TextView textWeixin = (TextView) view.findViewById(R.id.textWeixin);
        textWeixin.setText(getString(R.string.weixin_contact, "vip_support_wx"));
        textWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ClipboardUtils.copy(getBaseContext(), "vip_support_wx");
                toast(R.string.copy_success);
                openWeixin();
            }
        });
    }

    /**
     * 激活码激活
     */
    private void doneActivateionCode() {
        String code = mEditCode.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            // The entered code is used as the object id of an OrderForm, with its user and vip
            // pointers included so form.getVip() returns the plan. A code is accepted only when
            // the order is paid and its availability is still false. For example, isPay true with
            // availability false activates; availability true gives the overdue message, which a
            // second use of the same code sees after doneOrder sets it; isPay false gives invalid.
            // A failed lookup gives no_activation_code.
            BmobQuery<OrderForm> query = new BmobQuery<>();
            query.include("user,vip");
            query.getObject(code, new QueryListener<OrderForm>() {
                @Override
                public void done(OrderForm form, BmobException e) {
                    if (e == null && form != null) {
                        boolean isPay = form.getIsPay();
                        boolean availability = form.getAvailability();
                        if (!availability && isPay) {
                            BlockAdsVip vip = form.getVip();
                            if (vip != null) {
                                doneOrder(form, vip);
                            } else {
                                toast(R.string.activation_code_invalid);
                            }
                        } else {
                            if (availability) {
                                toast(R.string.activation_code_overdue);
                            } else if (!isPay) {
                                toast(R.string.activation_code_invalid);
                            }
                        }
                    } else {
                        toast(R.string.no_activation_code);
                    }
                }
            });
        } else {
            // Empty input never reaches the server; the field shows an error instead.
            displayInputError(mEditCode, R.string.empty_error_label);
        }
    }

    /**
     * 激活/购买成功之后调用
     */
    private void doneOrder(final OrderForm form, final BlockAdsVip vip) {
        // Shared end point of activation and payment. It chains three server calls: fetch server
        // time, update the user's deadline, then set the order's availability. The progress dialog
        // stays up until the deadline update resolves; the order update's result is only logged,
        // because the screen finishes without waiting for it.
        final CustomDialog dialog = new CustomDialog(this, R.string.in_process);
        dialog.show();

        Bmob.getServerTime(new QueryListener<Long>() {
            @Override
            public void done(Long currentTime, BmobException e) {
                if (e == null) {
                    if (vip != null) {
                        int length = vip.getLength();
                        String unit = vip.getUnit();

                        Calendar calendar = Calendar.getInstance();
                        User user = User.getCurrentUser(User.class);
                        // Scales the server time by 1000 so it is in the same milliseconds unit as
                        // vipDeadline before the two are compared.
                        currentTime *= 1000;
                        long vipDeadline = UserUtils.getTimeMillis(user.getVipDeadline());
                        // Time is added to whichever is later, the current deadline or now, so an
                        // active membership is extended rather than restarted. For example, with 5
                        // days left and a plan of length 30 in unit day, the new deadline lands 35
                        // days from now; an expired one starts from now and lands 30 days out.
                        long start = vipDeadline >= currentTime ? vipDeadline : currentTime;
                        calendar.setTimeInMillis(start);
                        // The unit string selects the Calendar field. An unrecognised unit adds
                        // nothing, so the deadline becomes the start time itself.
                        if ("second".equals(unit)) {
                            calendar.add(Calendar.SECOND, length);
                        } else if ("minute".equals(unit)) {
                            calendar.add(Calendar.MINUTE, length);
                        } else if ("hour".equals(unit)) {
                            calendar.add(Calendar.HOUR, length);
                        } else if ("day".equals(unit)) {
                            calendar.add(Calendar.DATE, length);
                        } else if ("month".equals(unit)) {
                            calendar.add(Calendar.MONTH, length);
                        } else if ("year".equals(unit)) {
                            calendar.add(Calendar.YEAR, length);
                        }

                        // A fresh User holding only the new deadline is sent as the update for the
                        // current user's object id.
                        User newUser = new User();
                        newUser.setVipDeadline(new BmobDate(calendar.getTime()));
                        newUser.update(user.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    String channelValue = NormalUtils.getChannel(getBaseContext());
                                    String channel = TextUtils.isEmpty(channelValue) ? "unknow" : channelValue;
                                    User user = User.getCurrentUser(User.class);
                                    // Sets availability true and records the activating user and
                                    // channel on the order; this is what makes a second activation
                                    // with the same code report overdue.
                                    OrderForm newOrderForm = new OrderForm();
                                    newOrderForm.setUser(user);
                                    newOrderForm.setChannel(channel);
                                    newOrderForm.setAvailability(true);
                                    newOrderForm.update(form.getObjectId(), new UpdateListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                LogUtils.i(mTag, "Active code success!");
                                            } else {
                                                LogUtils.i(mTag, e.toString());
                                            }
                                        }
                                    });

                                    // Success is reported and the screen closed right after the
                                    // order update is sent, not when it completes. The posted
                                    // event asks subscribers to reload user data, and mDisplayAds
                                    // is set to false.
                                    toast(R.string.block_ads_success);
                                    EventBus.getDefault().post("event_update_user_data");
                                    mDisplayAds = false;
                                    dialog.dismiss();
                                    finish();
                                } else {
                                    dialog.dismiss();
                                    // Error code 206 gets its own handling through doneCode206
                                    // before its toast; any other code gets the generic failure
                                    // message.
                                    if (e.getErrorCode() == 206) {
                                        doneCode206();
                                        toast(R.string.error206);
                                    } else {
                                        toast(R.string.block_ads_failure);
                                    }
                                }
                            }
                        });
                    } else {
                        // Without a plan there is nothing to add, so the dialog closes with the
                        // failure message.
                        toast(R.string.block_ads_failure);
                        dialog.dismiss();
                    }
                } else {
                    // If server time cannot be fetched the deadline is left untouched; the local
                    // clock is not used as a fallback.
                    toast(R.string.block_ads_failure);
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Holds the plan list for mListVip and renders each row, highlighting the one at
     * mSelectedIndex.
     */
    private final class VipAdapter extends BaseAdapter {

        private List<BlockAdsVip> mAllData;

        public VipAdapter() {
            mAllData = new ArrayList<>();
        }

        /**
         * mAllData is set in the constructor and never nulled, so the first branch runs on each
         * call: the list is replaced, not appended to. A null argument leaves the adapter empty.
         */
        public void addAll(List<BlockAdsVip> data) {
            if (mAllData != null) {
                mAllData = new ArrayList<>();
            }
            if (data != null) {
                mAllData.addAll(data);
            }
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            } else {
                return 0;
            }
        }

        /**
         * Bounds-checked lookup returning null for any position outside the list, including a
         * negative one; setMoneyText, bmobPay and getView rely on that null rather than an
         * exception.
         */
        public BlockAdsVip get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            } else {
                return null;
            }
        }

        /**
         * Same bounds check as get, for the BaseAdapter contract.
         */
        @Override
        public Object getItem(int i) {
            if (mAllData != null && i >= 0 && i < mAllData.size()) {
                return mAllData.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            final ViewHolder viewHolder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.vip_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.textName = (TextView) view.findViewById(R.id.textName);
                viewHolder.textBrief = (TextView) view.findViewById(R.id.textBrief);
                viewHolder.textRecommend = (TextView) view.findViewById(R.id.textRecommend);
                viewHolder.textMoney = (TextView) view.findViewById(R.id.textMoney);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BlockAdsVip vip = get(i);
            if (vip != null) {
                viewHolder.textName.setText(vip.getName());
                viewHolder.textBrief.setText(vip.getBrief());
                viewHolder.textMoney.setText(String.valueOf(vip.getMoney()));
                // Both branches set a background, which a recycled row needs, since it may have
                // been the highlighted row before.
                if (mSelectedIndex == i) {
                    view.setBackgroundResource(R.drawable.vip_item_selected);
                } else {
                    view.setBackgroundResource(R.drawable.item_bottom_selector);
                }
                viewHolder.textRecommend.setVisibility(i == DEFAULT_RECOMMEND_INDEX ? View.VISIBLE : View.GONE);

                // Setting a background resource can replace a view's padding with the drawable's
                // own, so padding is reapplied after it on every bind.
                view.setPadding(mVipItemPadding, mVipItemPadding, mVipItemPadding, mVipItemPadding);
            }
            return view;
        }

        private class ViewHolder {
            private TextView textName;
            private TextView textBrief;
            private TextView textRecommend;
            private TextView textMoney;
        }
    }

    /**
     * Payment callbacks, all acting on the mOrderForm that bmobPay created for the current
     * attempt.
     */
    private PListener mPListener = new PListener() {
        @Override
        public void succeed() {
            // Saves the form with isPay true and then applies the plan through doneOrder without
            // waiting for the save; the save result is only logged.
            LogUtils.i(mTag, "succeed");
            toast(R.string.pay_success);
            if (mOrderForm != null) {
                mOrderForm.setIsPay(true);
                mOrderForm.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        if (e == null) {
                            LogUtils.i(mTag, "save succeed order success");
                        } else {
                            LogUtils.i(mTag, "save succeed order failure");
                        }
                    }
                });
                doneOrder(mOrderForm, mOrderForm.getVip());
            }
        }

        @Override
        public void fail(int code, String reason) {
            // The form is saved with isPay still false, so the attempt is recorded as unpaid.
            // Codes -2 and 6001 are shown as a user cancel, -3 opens the plugin install dialog,
            // and any other code gets the generic failure.
            LogUtils.i(mTag, "code:" + code + ",reason:" + reason);
            if (mOrderForm != null) {
                mOrderForm.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        if (e == null) {
                            LogUtils.i(mTag, "save fail order success");
                        } else {
                            LogUtils.i(mTag, "save fail order failure");
                        }
                    }
                });
            }
            if (code == -2 || code == 6001) {
                toast(R.string.user_cancel_pay);
            } else if (code == -3) {
                displayInstallPayPluginDialog(R.string.not_install_plugin);
            } else {
                toast(R.string.pay_failure);
            }
        }

        @Override
        public void orderId(String orderId) {
            // Replaces the local id from getOrderId with the one reported here, so a later save in
            // succeed or fail stores this id.
            LogUtils.i(mTag, "orderId:" + orderId);
            if (mOrderForm != null) {
                mOrderForm.setOrderId(orderId);
            }
        }

        @Override
        public void unknow() {
            // No save happens here, so an attempt ending in this callback leaves no order record.
            toast(R.string.pay_unknow_failure);
        }
    };

    /**
     * Starts this screen from any context; no extras are needed because the screen reads the
     * current user itself.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, VipActivity.class));
    }

}

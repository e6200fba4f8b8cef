/*
 * Shows the details of one historical event whose id arrives in the launching intent under
 * EXTERA_ID, which open sets. onCreate binds the views, scales the content text size from the
 * configured index, builds the share and text-size PopupMenu, and starts LoadDataTask. That task
 * fetches and translates the detail through JuheUtils. onPostExecute fills the title, trimmed
 * content and at most one picture from the first result item, then calls loadNativeAD;
 * destroyNativeAD runs in onDestroy. The menu listener and mCallback are field initializers, so
 * they already exist when initMenu and the menu clicks use them.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.HistoryEventDetail;
import net.cybelia.star.data.HistoryEventDetail.EventDetailItem;
import net.cybelia.star.data.HistoryEventDetail.PicData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.JuheUtils;
import net.cybelia.star.util.NormalUtils;

/**
 * 历史上的今天详情页
 */
public class HistoryTodayDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTERA_ID = "extra_id";

    private TextView mTextTitle; // 标题控件
    private ImageButton mBtnBack; // 返回按钮

    private TextView mTextEmpty;
    private View mProgress;

    private TextView mTextEventTitle; // 事件标题
    private TextView mTextEventContent; // 事件内容
    private TextView mTextPicTitle; // 图片标题
    private ImageView mImagePic; // 图片

    private View mGroupEvent; // 事件展示组

    private ImageButton mBtnRight;
    private PopupMenu mPopupMenu;

    /**
     * Percentage factors, one per text size option, indexed by the content text size index stored
     * in mConfig.
     */
    private int[] mContentTextSizeValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_today_details);

        // 初始化组件
        mProgress = findViewById(R.id.progress);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextEventTitle = (TextView) findViewById(R.id.textEventTitle);
        mTextEventContent = (TextView) findViewById(R.id.textEventContent);
        mTextPicTitle = (TextView) findViewById(R.id.textPicTitle);
        mImagePic = (ImageView) findViewById(R.id.imagePic);

        mGroupEvent = findViewById(R.id.groupEvent);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        // 添加事件监听
        mBtnBack.setOnClickListener(this);
        mBtnRight.setImageResource(R.drawable.ic_statusbar_menu);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setVisibility(View.VISIBLE);

        // 设置标题
        mTextTitle.setText(R.string.details_label);

        // 设置文字大小
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int textSizeIndex = mConfig.getContentTextSizeIndex();
        int contentTextSizeValue = mContentTextSizeValues[textSizeIndex];
        int defaultContentSize = getResources().getDimensionPixelSize(R.dimen.history_today_text_size);
        // Integer percent scaling: a 30 px default at value 115 gives 3450 / 100 = 34 px, with the
        // fraction dropped.
        int contentTextSize = defaultContentSize * contentTextSizeValue / 100;

        // Set in pixels because the value is already a pixel size; the default unit would scale it
        // a second time.
        mTextEventContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

        initMenu();

        // 加载数据
        Intent intent = getIntent();
        // A missing intent closes the screen; a missing extra still starts a load, with a null id.
        if (intent != null) {
            String eventId = intent.getStringExtra(EXTERA_ID);
            loadData(eventId);
        } else {
            finish();
        }
    }

    /**
     * 通过eventId加载数据
     *
     * @param eventId 事件ID
     */
    private void loadData(String eventId) {
        new LoadDataTask().execute(eventId);
    }

    /**
     * 加载数据
     */
    private class LoadDataTask extends AbstractAsyncTask<String, HistoryEventDetail> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mTextEmpty.setVisibility(View.GONE);
            // The event group stays hidden until a result arrives.
            mGroupEvent.setVisibility(View.GONE);
        }

        @Override
        protected HistoryEventDetail doInBackground(String... params) {
            if (params != null && params.length > 0) {
                String eventId = params[0];

                HistoryEventDetail eventDetail = JuheUtils.queryHistoryDetail(eventId);
                if (eventDetail != null) {
                    eventDetail.translate(getBaseContext());
                }

                // May be null, which onPostExecute shows as no data.
                return eventDetail;
            }

            return null;
        }

        @Override
        protected void onPostExecute(HistoryEventDetail eventDetail) {
            super.onPostExecute(eventDetail);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            // A null detail or an empty result array counts as no data.
            if (eventDetail != null && eventDetail.getResult() != null && eventDetail.getResult().length > 0) {
                mGroupEvent.setVisibility(View.VISIBLE);

                EventDetailItem[] detailItems = eventDetail.getResult();
                if (detailItems != null && detailItems.length > 0) {
                    // Only the first detail item is displayed.
                    EventDetailItem detailItem = detailItems[0];
                    if (detailItem != null) {
                        String title = detailItem.getTitle();
                        mTextEventTitle.setText(title);

                        String content = detailItem.getContent();
                        if (content != null) {
                            // Surrounding whitespace is trimmed; null is passed to the view
                            // unchanged.
                            content = content.trim();
                        }
                        mTextEventContent.setText(content);

                        String picNumber = detailItem.getPicNo();
                        // picNo must be a non-empty, all-digit string; otherwise the picture views
                        // keep their layout visibility.
                        if (!TextUtils.isEmpty(picNumber) && TextUtils.isDigitsOnly(picNumber)) {
                            int number = Integer.parseInt(picNumber);
                            // When the count is positive but the picture array is empty, the
                            // picture views are left unchanged.
                            if (number > 0) { // 先只加载一张图片
                                PicData[] picDatas = detailItem.getPicUrl();
                                if (picDatas != null && picDatas.length > 0) {
                                    PicData picData = picDatas[0];

                                    String picUrl = picData.getUrl();
                                    String picTitle = picData.getPic_title();

                                    if (!TextUtils.isEmpty(picUrl)) {
                                        // When NormalUtils.displayImage returns false, the default
                                        // drawable is shown and the URL is not loaded.
                                        if (NormalUtils.displayImage(getBaseContext())) {
                                            GlideDisplayUtils.display(getBaseContext(), mImagePic,
                                                    picUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
                                        } else {
                                            mImagePic.setImageResource(R.drawable.ic_big_default);
                                        }
                                        mImagePic.setVisibility(View.VISIBLE);
                                    } else {
                                        mImagePic.setVisibility(View.GONE);
                                    }

                                    if (!TextUtils.isEmpty(picTitle)) {
                                        mTextPicTitle.setText(picTitle);
                                        mTextPicTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        mTextPicTitle.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                mTextPicTitle.setVisibility(View.GONE);
                                mImagePic.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // The ad is requested only after a successful result.
                loadNativeAD();
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }

    /**
     * 初始化菜单
     */
    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        mPopupMenu.addItem(Constants.ID_SHARE, R.drawable.ic_menu_share, R.string.share_label);
        mPopupMenu.addItem(Constants.ID_TEXT_SIZE, R.drawable.ic_menu_text_size, R.string.content_text_size);
        // The listener field is already set here because field initializers run when the activity
        // is constructed.
        mPopupMenu.setOnItemClickListener(mPopMenuClickListener);
    }

    /**
     * 打开历史上的今天详情
     *
     * @param context 上下文
     * @param eventId 事件ID
     */
    public static void open(Context context, String eventId) {
        Intent intent = new Intent(context, HistoryTodayDetailsActivity.class);
        // This extra is the only way the event id reaches onCreate.
        intent.putExtra(EXTERA_ID, eventId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (mBtnBack == view) { // 返回按钮的点击
            finish();
        } else if (mBtnRight == view) { // 右边图标的点击，也就是菜单图标
            if (mPopupMenu != null) {
                mPopupMenu.showAsDropDown(mBtnRight);
            }
        }
    }

    /**
     * 菜单点击事件监听
     */
    private AdapterView.OnItemClickListener mPopMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is compared with the Constants ids that initMenu passed to addItem.
            if (Constants.ID_SHARE == id) { // 分享
                // Shares whatever the views hold at this moment, which is empty text before a load
                // succeeds.
                String title = mTextEventTitle.getText().toString();
                String content = mTextEventContent.getText().toString();
                shareText(title, content);
            } else if (Constants.ID_TEXT_SIZE == id) { // 文字大小
                displayContentTextSizeOptionsDialog(mCallback);
            }

            // The menu is dismissed after either item is handled.
            mPopupMenu.dismiss();
        }

    };

    /**
     * Passed to the text size dialog; it repeats onCreate's calculation with the index now stored
     * in mConfig.
     */
    private Callback mCallback = new Callback() {

        @Override
        public void callback() {
            int textSizeIndex = mConfig.getContentTextSizeIndex();
            int contentTextSizeValue = mContentTextSizeValues[textSizeIndex];
            int defaultContentSize = getResources().getDimensionPixelSize(R.dimen.history_today_text_size);
            int dimension = defaultContentSize * contentTextSizeValue / 100;

            mTextEventContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The native ad is released after the base class has finished its own destroy.
        destroyNativeAD();
    }

}

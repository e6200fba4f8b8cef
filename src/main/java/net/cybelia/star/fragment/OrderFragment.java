/*
 * Lists one user's order forms from the Bmob backend, most recently updated first, one page at a
 * time, and deletes an order on long press after confirmation. Each page goes from the query's
 * FindListener to ProcessDataTask, which translates the orders in the background, and then to
 * initData, which appends them to DataAdapter. mLoading holds the listener or task in flight, so
 * scrolling asks for nothing meanwhile, and a refresh makes older callbacks drop their rows. The
 * user, and whether a tap opens order details, come from the fragment arguments set through
 * setArguments(User, boolean). Without a network connection only a hint is shown.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.OrderDetailsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

public class OrderFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener {
    private View mProgress;
    private ListView mListData;
    private DataAdapter mAdapter;
    private TextView mTextHint;
    private LayoutInflater mLayoutInflater;

    private int mPage = 0;
    private boolean mAlsoHasData = true;
    /**
     * The query or task of the page being loaded, or null. No other page is asked for meanwhile,
     * and the rows of a load that a refresh has replaced are dropped.
     */
    private Object mLoading;
    /**
     * Orders deleted from the pages listed so far; each later page starts that many rows earlier.
     */
    private int mDeleted = 0;
    /**
     * Whether a tap on a row opens OrderDetailsActivity; read from the arguments key extra_jump,
     * and false when that key is absent.
     */
    private boolean mJump = false;
    /**
     * The owner whose orders are listed, compared with each order's user field in the query; null
     * when no arguments were given.
     */
    private User mUser;
    private Context mContext;
    private boolean mTranslate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);
        mProgress = inflater.inflate(R.layout.custom_progress_color, mListData, false);
        Bundle args = getArguments();
        // Without arguments mUser stays null and no tap listener is set.
        if (args != null) {
            mUser = (User) args.getSerializable("extra_user");
            mJump = args.getBoolean("extra_jump", false);
            if (mJump) {
                mListData.setOnItemClickListener(mOnItemClickListener);
            }
        }
        mListData.setOnItemLongClickListener(this);
        // The network is checked only here. Offline there is no adapter, footer or scroll
        // listener, so nothing loads, and refreshData does nothing until the view is created
        // again.
        if (NetworkUtils.isConnected(mContext)) {
            mAdapter = new DataAdapter();
            mListData.setOnScrollListener(this);
            mListData.addFooterView(mProgress);
            mListData.setAdapter(mAdapter);
            loadData();
        } else {
            mTextHint.setText(R.string.no_network);
            mTextHint.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Created by a field initializer, so it already exists when onCreateView sets it on the list.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // A tap on the footer gets null from get and opens nothing.
            OrderForm order = mAdapter.get(position);
            if (order != null) {
                OrderDetailsActivity.open(getActivity(), order);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes under the same keys that onCreateView reads. Fragment.setArguments refuses once the
     * fragment is added and its state saved, so this call belongs right after construction.
     */
    public void setArguments(User user, boolean jump) {
        Bundle args = new Bundle();
        args.putSerializable("extra_user", user);
        args.putBoolean("extra_jump", jump);
        setArguments(args);
    }

    /**
     * Paging is reset to page 0 before loading, so the query skips nothing and the emptied adapter
     * refills from the first page. A fragment made offline has no adapter, and loads nothing.
     */
    public void refreshData() {
        mPage = 0;
        mAlsoHasData = true;
        mDeleted = 0;
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            loadData();
        }
    }

    /**
     * Selects orders whose user field equals mUser, sorted by updatedAt descending (the "-"
     * prefix). For example, with no order deleted, mPage 3 skips 60 rows and returns up to 20.
     */
    private void loadData() {
        BmobQuery<OrderForm> query = new BmobQuery<>();
        query.addWhereEqualTo("user", mUser);
        query.order("-updatedAt");
        query.setLimit(Constants.PAGE_SIZE);
        // With 3 orders deleted, page 2 skips 40 - 3 = 37 rows, so the orders that moved up are
        // still listed.
        query.setSkip(mPage * Constants.PAGE_SIZE - mDeleted);
        FindListener<OrderForm> listener = new FindListener<OrderForm>() {
            @Override
            public void done(List<OrderForm> list, BmobException e) {
                // A refresh has started a newer load.
                if (mLoading != this) {
                    return;
                }
                // A failed query is shown as an error, and the next scroll asks for the same page
                // again. A null or empty list ends paging in initData.
                if (e != null) {
                    mLoading = null;
                    // If page 0 fails, mPage becomes -1 and the next scroll brings it back to 0;
                    // the footer stays because mAlsoHasData is unchanged.
                    mPage--;
                    // ErrorUtils gives 0 when it has no message for the code, and the generic load
                    // failure is shown then.
                    int errorId = ErrorUtils.getError(mContext, e.getErrorCode());
                    toast(errorId != 0 ? errorId : R.string.load_failure);
                    return;
                }
                processData(list);
            }
        };
        // The listener is stored before the query starts, so the check in done compares against
        // the current load.
        mLoading = listener;
        query.findObjects(listener);
    }

    private void processData(List<OrderForm> list) {
        // The task takes over mLoading from the listener, keeping the load marked as busy until
        // initData.
        mLoading = new ProcessDataTask(list).execute();
    }

    private void initData(List<OrderForm> list) {
        // Clearing mLoading lets the next scroll fetch a page. With 20 orders a page, a page of 7
        // is appended and ends paging.
        mLoading = null;
        if (!NormalUtils.isEmpty(list)) {
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();
            mTextHint.setVisibility(View.GONE);
            if (list.size() < Constants.PAGE_SIZE) {
                mAlsoHasData = false;
            }
        } else {
            // An empty page after earlier ones keeps the list; the no-data hint shows only when
            // nothing is listed.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                if (mTextHint != null) {
                    mTextHint.setVisibility(View.VISIBLE);
                    mTextHint.setText(R.string.no_data);
                }
            }
            mAlsoHasData = false;
        }
        if (!mAlsoHasData && mListData != null) {
            mListData.removeFooterView(mProgress);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so with 20 orders the count is 21, and the test holds when
        // position 20, the footer, is visible and scrolling has stopped.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (mAlsoHasData && mLoading == null) {
                mPage += 1;
                loadData();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int location, long id) {
        // A long press on the footer gets null here and opens no dialog; true is returned either
        // way, so no click follows.
        final OrderForm data = mAdapter.get(location);
        if (data != null) {
            new AlertDialog.Builder(getActivity())
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.confire_delete)
                    .setButton1(R.string.cancel, null)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new OrderForm is used only to send the delete by objectId to the
                            // backend. The listed entry is removed only after the backend reports
                            // success.
                            OrderForm order = new OrderForm();
                            order.delete(data.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        // One order is counted per success, so the skip of the
                                        // next page moves back by one.
                                        mDeleted++;
                                        if (mAdapter.remove(data)) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        toast(R.string.delete_success);
                                    } else {
                                        toast(R.string.delete_failure);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        /**
         * The page's orders, translated in place before initData appends them.
         */
        private List<OrderForm> mAllData;

        public ProcessDataTask(List<OrderForm> list) {
            mAllData = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NormalUtils.isEmpty(mAllData)) {
                for (OrderForm form : mAllData) {
                    if (form != null && mTranslate) {
                        form.translate(mContext);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A refresh has replaced this task when mLoading differs, and its orders are then
            // dropped.
            if (mLoading == this) {
                initData(mAllData);
            }
        }
    }

    private class DataAdapter extends BaseAdapter {
        /**
         * Stays null until the first addAll, so each reader checks for null, and getCount gives 0
         * before any page arrives.
         */
        private List<OrderForm> mAllData;

        /**
         * Returns whether rows were added; a null page adds nothing but still creates the list.
         */
        public boolean addAll(List<OrderForm> newAllData) {
            if (mAllData == null) {
                mAllData = new ArrayList<OrderForm>();
            }
            if (newAllData != null) {
                return mAllData.addAll(newAllData);
            }
            return false;
        }

        public boolean remove(OrderForm order) {
            if (mAllData != null && order != null) {
                return mAllData.remove(order);
            }
            return false;
        }

        public OrderForm get(final int location) {
            if (mAllData != null && location >= 0 && location < mAllData.size()) {
                return mAllData.get(location);
            }
            return null;
        }

        public void clear() {
            // the list is only created once the first page has arrived
            if (mAllData != null) {
                mAllData.clear();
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

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows carry no stable id here.
            return position;
        }

        private class ViewHolder {
            private TextView textName;
            private TextView textBrief;
            private TextView textMoney;
            private TextView textState;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A row view is inflated only when none is recycled; the tag keeps its ViewHolder so
            // later binds skip findViewById.
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.order_item, parent, false);
                holder = new ViewHolder();
                holder.textName = (TextView) view.findViewById(R.id.textName);
                holder.textBrief = (TextView) view.findViewById(R.id.textBrief);
                holder.textMoney = (TextView) view.findViewById(R.id.textMoney);
                holder.textState = (TextView) view.findViewById(R.id.textState);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            OrderForm order = get(position);
            if (order != null) {
                holder.textName.setText(order.getName());
                holder.textBrief.setText(order.getDescript());
                // The money is turned into text with String.valueOf and put into the rmb_format
                // resource. getString and getResources need the fragment attached to its activity.
                holder.textMoney.setText(getString(R.string.rmb_format, String.valueOf(order.getMoney())));
                // Both branches set text and colour, so a recycled row never keeps another order's
                // payment state.
                if (order.getIsPay()) {
                    holder.textState.setText(R.string.already_payment);
                    holder.textState.setTextColor(getResources().getColor(R.color.green));
                } else {
                    holder.textState.setText(R.string.no_payment);
                    holder.textState.setTextColor(getResources().getColor(R.color.pink));
                }
            }
            return view;
        }
    }
}

/*
 * Shows the luck of the picked constellation, one row per category, and each row opens
 * PreviewLuckActivity. The constellation id lives in Configuration; when none is set (a negative
 * id) the host is asked to pick one, and the pick comes back as an ACTION_PICK_CONSTELLATION
 * broadcast that stores the id and reloads. loadLuck builds the five keys for the id and shows the
 * matching LocalLuck rows. Only when none match does it query the backend, replace the whole local
 * table with the reply and show that.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.litepal.crud.DataSupport;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.PreviewLuckActivity;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.LuckUtils;

/**
 * The daily luck page: the luck of the user's constellation for each category, read from the
 * local table, fetched from the backend when the table has none. Tapping a category opens its
 * preview.
 */
public class LuckFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each code is both an index into the luck_categories string array and an input to
     * LuckUtils.getKey, so that array needs at least five entries.
     */
    public static class LuckParam {
        /**
         * Today, tomorrow, week, month, year.
         */
        public static final int[] CATEGORIES = new int[]{0, 1, 2, 3, 4};
    }

    private Configuration mConfig;
    private LayoutInflater mInflater;
    private TextView mTextConstellation;
    private TextView mTextEmpty;
    private LinearLayout mGroupLuck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mConfig = Configuration.getInstance(getActivity());
        View view = inflater.inflate(R.layout.fragment_luck, container, false);
        mTextConstellation = (TextView) view.findViewById(R.id.textConstellation);
        mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);
        mGroupLuck = (LinearLayout) view.findViewById(R.id.groupLuck);
        mTextConstellation.setOnClickListener(this);
        // Registered with Constants.PERMISSION_UPDATE_DATA, so only senders holding that
        // permission reach mReceiver; it is unregistered in onDestroyView.
        getActivity().registerReceiver(mReceiver, new IntentFilter(Constants.ACTION_PICK_CONSTELLATION),
                Constants.PERMISSION_UPDATE_DATA, null);

        int id = mConfig.getConstellationId();
        // A negative id means no constellation has been chosen yet; the picker opens at index 0
        // and the list stays empty until the broadcast arrives.
        if (id < 0) {
            mTextEmpty.setText(R.string.pick_constellation);
            ((BaseActivity) getActivity()).pickConstellation(0);
        } else {
            loadLuck(id);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Math.max turns a stored -1 into 0, so the picker opens at the first entry when nothing
        // is chosen yet.
        if (v == mTextConstellation) {
            ((BaseActivity) getActivity()).pickConstellation(Math.max(mConfig.getConstellationId(), 0));
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is absent; such broadcasts, and any other negative
            // id, change nothing.
            int id = intent.getIntExtra("extra_constellation_id", -1);
            if (id >= 0) {
                mConfig.setConstellationId(id);
                loadLuck(id);
            }
        }
    };

    /**
     * Shows the stored rows of the constellation; with none stored, fetches them and replaces the
     * local table, as LoadingActivity does.
     */
    private void loadLuck(final int id) {
        mTextConstellation.setText(mConfig.getConstellationById(id));
        // One key per category, so five keys for the chosen id; the same list filters the local
        // rows and the backend query.
        List<String> keyList = new ArrayList<>();
        for (int category : LuckParam.CATEGORIES) {
            keyList.add(LuckUtils.getKey(getActivity(), category, id));
        }
        List<Luck> list = new ArrayList<>();
        // Reads every stored row in id order and keeps those whose key is in keyList; a single
        // match is enough to skip the network.
        for (LocalLuck localLuck : DataSupport.order("id").find(LocalLuck.class)) {
            if (keyList.contains(localLuck.getKey())) {
                list.add(new Luck(localLuck.getKey(), localLuck.getJson()));
            }
        }
        if (list.size() > 0) {
            displayLuck(id, list);
            return;
        }

        // Clears the rows of a previous constellation before the fetch so they don't sit beside
        // the loading text.
        mGroupLuck.removeAllViews();
        mTextEmpty.setText(R.string.loading);
        mTextEmpty.setVisibility(View.VISIBLE);
        BmobQuery<Luck> query = new BmobQuery<>();
        query.addWhereContainedIn("key", keyList);
        query.findObjects(new FindListener<Luck>() {
            @Override
            public void done(List<Luck> list, BmobException e) {
                // An error, a null list or an empty reply leaves the local table as it was.
                if (e == null && list != null && list.size() > 0) {
                    // The whole table is replaced, so rows stored for other constellations are
                    // dropped; switching to another constellation later finds nothing local and
                    // fetches again.
                    DataSupport.deleteAll(LocalLuck.class);
                    List<LocalLuck> localLuckList = new ArrayList<>();
                    for (Luck luck : list) {
                        localLuckList.add(new LocalLuck(luck));
                    }
                    DataSupport.saveAll(localLuckList);
                    // The reply can arrive after the fragment is detached; the rows are still
                    // saved, but views and getActivity are used only while it is added.
                    if (isAdded()) {
                        displayLuck(id, list);
                    }
                } else if (isAdded()) {
                    mTextEmpty.setText(R.string.no_data);
                }
            }
        });
    }

    private void displayLuck(final int id, List<Luck> list) {
        mGroupLuck.removeAllViews();
        String[] categories = getResources().getStringArray(R.array.luck_categories);
        // Rows follow CATEGORIES order, not the order of the list; for each category the first
        // Luck with its key is used and the inner loop stops there.
        for (int category : LuckParam.CATEGORIES) {
            String key = LuckUtils.getKey(getActivity(), category, id);
            for (Luck luck : list) {
                if (key.equals(luck.getKey())) {
                    // Translates the Luck in place before conversion, so both the row text and the
                    // data passed to the preview are in the chosen language.
                    luck.translate(getActivity());
                    final ConstellationData data = luck.toConstellationData();
                    if (data != null) {
                        View item = mInflater.inflate(R.layout.item_luck, mGroupLuck, false);
                        ((TextView) item.findViewById(R.id.textCategory)).setText(categories[category]);
                        ((TextView) item.findViewById(R.id.textContent)).setText(LuckUtils.getContent(getActivity(), data));
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PreviewLuckActivity.open(getActivity(), id, data);
                            }
                        });
                        mGroupLuck.addView(item);
                    }
                    break;
                }
            }
        }
        // Reset to no_data so that, if no row was added, it replaces the loading text; it is
        // hidden as soon as at least one row exists.
        mTextEmpty.setText(R.string.no_data);
        mTextEmpty.setVisibility(mGroupLuck.getChildCount() > 0 ? View.GONE : View.VISIBLE);
    }
}

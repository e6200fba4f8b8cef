/*
 * Shows a list of discover items built by getDiscover from the XML resource id stored in its
 * arguments, one row per item with icon, name, description and a flag shown only for new items. A
 * tap passes the item to itemClick. While its view exists it listens on the default EventBus and
 * redraws the rows when "event_update_new" is posted, so changed isNew flags appear without
 * reloading the list.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.data.DiscoverData;

/**
 * A list of discover items read from the XML resource given to newInstance.
 */
public class DiscoverFragment extends AbstractDiscoverFragment {
    private static final String EXTRA_XML_ID = "extra_xml_id";

    private ArrayAdapter<DiscoverData> mAdapter;

    /**
     * The XML id goes into the arguments rather than a field so it survives the system recreating
     * the fragment.
     */
    public static DiscoverFragment newInstance(int xmlId) {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_XML_ID, xmlId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_discover, container, false);
        List<DiscoverData> list = getDiscover(getActivity(), getArguments().getInt(EXTRA_XML_ID));
        // Resource id 0 because getView inflates its own row layout.
        mAdapter = new ArrayAdapter<DiscoverData>(getActivity(), 0, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given; every view is set below, including flag
                // visibility, so no earlier item's state carries over.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.discover_item, parent, false);
                }
                DiscoverData data = getItem(position);
                ((ImageView) convertView.findViewById(R.id.imgIcon)).setImageResource(data.getIcon());
                ((TextView) convertView.findViewById(R.id.textName)).setText(data.getName());
                ((TextView) convertView.findViewById(R.id.textDesc)).setText(data.getDesc());
                ImageView imgFlag = (ImageView) convertView.findViewById(R.id.imgFlag);
                imgFlag.setImageResource(data.getFlagIcon());
                imgFlag.setVisibility(data.isNew() ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(mAdapter.getItem(position));
            }
        });
        // Registered here and unregistered in onDestroyView, so it matches the view's life;
        // onEventMainThread uses mAdapter, which exists only once this method has run.
        EventBus.getDefault().register(this);
        return listView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers every posted String here on the main thread; strings other than
     * "event_update_new" are ignored.
     */
    public void onEventMainThread(String event) {
        if ("event_update_new".equals(event)) {
            mAdapter.notifyDataSetChanged();
        }
    }
}

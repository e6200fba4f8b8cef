/*
 * Shows one constellation's name and the content that LuckUtils builds from its luck data, both
 * read from the arguments stored by the two-argument setArguments. getGroupContent hands the
 * content view to the host.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.util.LuckUtils;

/**
 * A card of one constellation's luck; its content group is what PreviewLuckActivity turns into an
 * image.
 */
public class PreviewLuckFragment extends BaseFragment {
    private View mGroupContent;

    /**
     * Call before the fragment is added; the data is stored as a Serializable so it survives
     * recreation along with the arguments.
     */
    public void setArguments(int constellationId, ConstellationData data) {
        Bundle args = new Bundle();
        args.putInt("extra_constellation_id", constellationId);
        args.putSerializable("extra_data", data);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_luck, container, false);
        mGroupContent = view.findViewById(R.id.groupContent);
        int constellationId = getArguments().getInt("extra_constellation_id");
        ConstellationData data = (ConstellationData) getArguments().getSerializable("extra_data");
        ((TextView) view.findViewById(R.id.textConstellation)).setText(
                Configuration.getInstance(getActivity()).getConstellationById(constellationId));
        TextView textContent = (TextView) view.findViewById(R.id.textContent);
        // With no data in the arguments the no_data text is shown instead of content.
        if (data != null) {
            textContent.setText(LuckUtils.getContent(getActivity(), data));
        } else {
            textContent.setText(R.string.no_data);
        }
        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public View getGroupContent() {
        return mGroupContent;
    }
}

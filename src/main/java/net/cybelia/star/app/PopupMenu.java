/*
 * A drop-down menu built from a ListView inside a focusable PopupWindow of fixed width, fed by an
 * adapter over mItems. addItem stores each row as a long[] of id, icon resource and title
 * resource, then refreshes the list. getItemId returns the stored id, so the id argument of the
 * item-click listener is the caller's id, not the position. Nothing here closes the popup on a
 * click, so callers call dismiss themselves.
 */
package net.cybelia.star.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;

/**
 * A drop-down menu of icon + title rows; the click listener gets the id given to addItem.
 */
public class PopupMenu {
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	/**
	 * Each entry holds [0] the caller's id, [1] the icon drawable resource and [2] the title
	 * string resource. The resources are widened to long and cast back to int when drawn.
	 */
	private List<long[]> mItems = new ArrayList<long[]>();

	public PopupMenu(Activity activity) {
		mActivity = activity;
		mListView = new ListView(activity);
		mListView.setBackgroundColor(activity.getResources().getColor(R.color.white));
		// mAdapter is declared below but is already set here, because field initializers run
		// before the constructor body.
		mListView.setAdapter(mAdapter);
		// The width comes from a dimension resource and the height wraps the rows. true makes the
		// window focusable.
		mPopupWindow = new PopupWindow(mListView, activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addItem(long id, int iconRes, int titleRes) {
		mItems.add(new long[]{id, iconRes, titleRes});
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the id passed to addItem. Two items added with the same id can't be told
			// apart in the listener.
			return mItems.get(position)[0];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) mActivity.getLayoutInflater().inflate(R.layout.popup_menu_item, parent, false);
			}
			long[] item = mItems.get(position);
			// The icon goes on the left, and no drawable is set on the other sides.
			view.setCompoundDrawablesWithIntrinsicBounds((int) item[1], 0, 0, 0);
			view.setText((int) item[2]);
			return view;
		}
	};
}

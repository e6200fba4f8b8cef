/*
 * Lists a test's comments newest first, fetched once from the backend with each comment's user
 * included so the row can show the writer's icon. Each comment is wrapped with its head URL,
 * username, publish time and display city before it goes into the adapter. A comment sent while
 * the list is open arrives as a broadcast on ACTION_UPDATE_COMMENTS carrying a wrap and is
 * inserted at the top.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

/**
 * The comments of a test, newest first; a comment just sent arrives by broadcast.
 */
public class PsychologicalTestCommentFragment extends BaseFragment {

    /**
     * The receiver listens only while the view exists: it is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    private static final String ACTION_UPDATE_COMMENTS = "net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS";

    private TextView mTextHint;
    private CommentAdapter mAdapter;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PsychologicalCommentWrap wrap = (PsychologicalCommentWrap) intent.getSerializableExtra(Constants.EXTRA_COMMENT);
            if (wrap != null) {
                // Inserting at index 0 keeps the newest-first order; if the broadcast beats the
                // fetch, the fetched comments are appended after it.
                mAdapter.insert(wrap, 0);
                mTextHint.setVisibility(View.GONE);
            }
        }
    };

    public void setArguments(PsychologicalTest test, boolean jump) {
        Bundle args = new Bundle();
        args.putSerializable(Constants.EXTRA_DATA, test);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mAdapter = new CommentAdapter(getActivity());
        ((ListView) view.findViewById(R.id.listData)).setAdapter(mAdapter);
        getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_UPDATE_COMMENTS));
        // Without a test in the arguments the query has no test filter and lists the comments of
        // every test.
        PsychologicalTest test = (PsychologicalTest) getArguments().getSerializable(Constants.EXTRA_DATA);
        BmobQuery<PsychologicalComment> query = new BmobQuery<PsychologicalComment>();
        if (test != null) {
            query.addWhereEqualTo("test", test);
        }
        // include("user") makes the backend return each comment's user object with it, so
        // getUser().getIcon() below has data rather than only a pointer.
        query.include("user");
        // The leading minus sorts by createdAt descending, newest first.
        query.order("-createdAt");
        query.findObjects(new FindListener<PsychologicalComment>() {
            @Override
            public void done(List<PsychologicalComment> list, BmobException e) {
                // The reply can come after the fragment is detached; returning early avoids
                // touching views with no activity.
                if (getActivity() == null) {
                    return;
                }
                if (e == null && list != null) {
                    for (PsychologicalComment comment : list) {
                        User user = comment.getUser();
                        // A comment with no user, or a user with no icon, gets a null head URL.
                        String headUrl = user != null && user.getIcon() != null ? user.getIcon().getUrl() : null;
                        // The name shown is the comment's own username field, not the included
                        // user's nickname.
                        mAdapter.add(new PsychologicalCommentWrap(headUrl, comment.getUsername(), comment.getPublishAt(),
                                NormalUtils.getDisplayCity(comment.getProvince(), comment.getCity()), comment));
                    }
                }
                // Set after the loop, so the hint also counts comments already inserted by
                // broadcast; on an error or an empty reply it shows no_comments.
                mTextHint.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                mTextHint.setText(R.string.no_comments);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private class CommentAdapter extends ArrayAdapter<PsychologicalCommentWrap> {

        CommentAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_item, parent, false);
            }
            PsychologicalCommentWrap wrap = getItem(position);
            // The head image is loaded only when NormalUtils.displayImage allows it; otherwise
            // null is passed to GlideDisplayUtils.
            GlideDisplayUtils.display(getContext(), (ImageView) convertView.findViewById(R.id.imgHead),
                    NormalUtils.displayImage(getContext()) ? wrap.getHeadUrl() : null);
            ((TextView) convertView.findViewById(R.id.textNickname)).setText(wrap.getNickname());
            ((TextView) convertView.findViewById(R.id.textTime)).setText(wrap.getPublishAt() + "  " + wrap.getCity());
            ((TextView) convertView.findViewById(R.id.textContent)).setText(wrap.getComment().getContent());
            return convertView;
        }
    }
}

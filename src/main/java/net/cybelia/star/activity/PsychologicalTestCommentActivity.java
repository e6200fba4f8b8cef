/*
 * Shows the comments on one psychological test and lets a logged-in user post a new one. onCreate
 * reads the test from the intent, uses its title as the screen title and places a
 * PsychologicalTestCommentFragment to list the comments. The send button checks for a login first.
 * sendComment then saves a PsychologicalComment through Bmob, using the nickname, the province and
 * city from the config, the test and the current time. On success it broadcasts the update action
 * with a PsychologicalCommentWrap built from the same values.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.fragment.PsychologicalTestCommentFragment;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class PsychologicalTestCommentActivity extends BaseActivity implements View.OnClickListener {
	
	/**测试项*/
	private PsychologicalTest mData;
	/**省、市*/
	private String mProvince, mCity;
	
	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private EditText mEditComment;
	private Button mBtnSend;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Province and city are read once and used both in the saved comment and in the display
		// city of the broadcast.
		mProvince = mConfig.getProvince();
		mCity = mConfig.getCity();
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditComment = (EditText) findViewById(R.id.editComment);
		mBtnSend = (Button) findViewById(R.id.btnSend);
		mBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		Intent intent = getIntent();
		if(null != intent) {
			mData = (PsychologicalTest) intent.getSerializableExtra("extra_data");
			// mData may be null; the title falls back to a fixed label, and the fragment and any
			// new comment still get the null test.
			if(null != mData){
				mTextTitle.setText(mData.getTitle());
			} else {
				mTextTitle.setText(R.string.comments_label);
			}
		}
		displayComments();
	}
	
	@Override
	public void onClick(View v) {
		if(mBtnBack == v) {
			finish();
		} else if(mBtnSend == v) {
			// Without a login the login screen opens and the typed text stays in the field.
			User user = User.getCurrentUser(User.class);
			if(!UserUtils.isLogin(user)) {
				LoginActivity.open(this);
			} else {
				sendComment();
			}
		}
	}
	
	/**
	 * 加载评论
	 */
	private void displayComments(){
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		PsychologicalTestCommentFragment fragment = new PsychologicalTestCommentFragment();
		fragment.setArguments(mData, false);
		transaction.replace(R.id.commentContent, fragment);
		transaction.commit();
	}
	
	/**
	 * 发送评论
	 */
	private void sendComment() {
		String content = mEditComment.getText().toString();
		if(!TextUtils.isEmpty(content)) {
			PsychologicalComment comment = new PsychologicalComment();
			User user = User.getCurrentUser(User.class);
			// The login is checked again here; without one, the name comes from getRadomUser and
			// no user is linked, so headUrl stays null after saving.
			if(UserUtils.isLogin(user)) {
				comment.setUsername(user.getNickname());
				comment.setUser(user);
			} else {
				comment.setUsername(getRadomUser());
			}
			comment.setContent(content);
			comment.setProvince(mProvince);
			comment.setCity(mCity);
			comment.setTest(mData);
			// Stored time of the comment; the broadcast builds its own display time separately.
			comment.setPublishAt(DateTimeUtils.getNowTime(getBaseContext()));
			comment.save(
					new SaveListener<String>() {
						
						@Override
						public void done(String objectId, BmobException e) {
							// Success needs both no exception and a non-null objectId; any other
							// result only shows the failure toast and keeps the text.
							if(e==null && null != objectId) {
								mEditComment.getText().clear();
								hiddenInputMethod();
								Intent intent = new Intent("net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS");
								User author = comment.getUser();
								String nickname = comment.getUsername();
								// The display time is set one second before now, not to the stored
								// publishAt.
								String publishAt = DateTimeUtils.date2String(
										getBaseContext(),
										System.currentTimeMillis() - 1000
										);
								String city = NormalUtils.getDisplayCity(mProvince, mCity);
								// Stays null when there is no author or the author has no icon.
								String headUrl = null;
								if(null != author) {
									BmobFile icon = author.getIcon();
									if(null != icon) {
										headUrl = icon.getUrl();
									}
								}
								PsychologicalCommentWrap commentWrap = new PsychologicalCommentWrap(
										headUrl, nickname, publishAt, city, comment);
								intent.putExtra("extra_comment", commentWrap);
								sendBroadcast(intent);
								toast(R.string.send_comment_success);
							} else {
								toast(R.string.send_comment_failure);
							}
						}
					}
					);
		}else {
			// TextUtils.isEmpty rejects only null or zero-length text, so text made only of spaces
			// is still sent.
			displayInputError(mEditComment, R.string.empty_error_label);
		}
	}
	
	/**
	 * 打开心理测试评论
	 * @param context 上下文环境
	 */
	public static void open(Context context, PsychologicalTest data) {
		// The test is sent as a Serializable extra under the same key that onCreate reads.
		Intent intent = new Intent(context, PsychologicalTestCommentActivity.class);
		intent.putExtra("extra_data", data);
		context.startActivity(intent);
	}
}

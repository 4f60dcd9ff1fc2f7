/*
 * Shows one question's conversation between the signed-in user and a doctor or a group, and lets
 * the user post replies, close the question or go on to rate it. Server replies and messages
 * pushed through the bound ChatService arrive as Messages on one Handler, whose what code picks
 * the parser and the screen update. On resume the question record is fetched first. Its handler
 * case fills info, isGroup and msgId, sets the header, then starts a pull-to-refresh that loads
 * the comments. Comments live in one list shared with the adapter: older pages are prepended and
 * new messages appended. The title bar is a separate view laid over the window through
 * WindowManager and removed in onDestroy.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.ChatAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.ChatInfo;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.service.ChatService;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.EllipsizeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 
 * @ClassName: ChatActivity
 * @Description: 提问聊天界面
 * 
 */
public class ChatActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,View.OnClickListener {

	/**
	 * Kept in a field so the confirm button's callback can dismiss the same dialog before closing
	 * the question.
	 */
	private CurstomAlertDiaLog alertDialog;

	private Button bt_send;

	private EditText et_send;

	private ImageView iv_back1;

	private ListView listview;

	private LinearLayout ll_chat;

	private ChatAdapter adapter;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Comments shown in the chat, oldest first. The same list object goes to the adapter, so it is
	 * changed in place and handed back through setData after each change.
	 */
	private List<ChatInfo> list = new ArrayList<ChatInfo>();

	/**
	 * Question record; null until the doctor_message_data reply arrives. onRefresh returns early
	 * while it is null.
	 */
	private AskDoctorMessageInfo info;

	private Button bt_right1;

	private TextView tv_title1;

	private View topView;

	private WindowManager.LayoutParams mParams;

	private WindowManager mWm;

	/**
	 * Responder ids learned from pushed messages. Together with info.did or info.gid they decide
	 * whether the rate button may be shown once the question is closed.
	 */
	private String did = "";

	private String gid = "";

	/**
	 * Question id from the launching intent. It is replaced by info.msgid when the question loads
	 * and is passed to ChatService and the question URL.
	 */
	private String msgId;

	/**
	 * When 1, onResume reloads the question even if info is set, and the next onRefresh empties
	 * the list and resets this to 0.
	 */
	private int jumpFlag = 0;

	private boolean isGroup = false;

	private EllipsizeTextView tv_top,tv_chat_header_top;

	/**
	 * Values of Message.what that select a case in handler. request_data is also passed as
	 * requestData's first argument, where the other calls pass a Volley Request.Method; its value
	 * 0 equals Request.Method.GET.
	 */
	private static final int request_data = 0;

	private static final int refresh = 1;

	private static final int send_data = 2;

	private static final int get_chat_message = 3;

	private static final int get_message_close = 4;

	private static final int doctor_message_data = -1;

	private static final int get_doctor_info = 5;

	/**
	 * Created on the main thread, so every case below runs there and may touch views directly.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Replies that arrive after the activity has started finishing are dropped before any
			// view is touched.
			if (isFinishing()) {
				return;
			}

			// Ends the refresh spinner for every reply type, not only list loads.
			mPullRefreshListView.onRefreshComplete();

			// Every message sent here must carry a non-null obj, because its text is read before
			// the switch.
			String json = msg.obj.toString();

			LogUtils.log("message", json);

			Object object;
			switch (msg.what) {
			case request_data:
				object = onHandleErrorMessage(ParserManager.getChatDataParser(json));

				if (object != null) {
					List<ChatInfo> mList = (List<ChatInfo>) object;

					// Sorted oldest first with the comparator declared inside this handler.
					Collections.sort(mList, comparator);

					// A full load replaces the whole list and scrolls to its end.
					list.clear();
					list.addAll(mList);
					adapter.setData(list, isGroup, info);
					listview.setSelection(list.size());
					// 更新该条消息未点击的状态为已点击
					updateState(msgId);

				}
				break;
			case refresh:
				object = onHandleErrorMessage(ParserManager.getChatDataParser(json));
				if (object != null) {

					List<ChatInfo> mList = (List<ChatInfo>) object;

					Collections.sort(mList, comparator);

					// Older comments go in front. Selecting index mList.size() keeps the
					// previously top item in view. For example, after 20 older items are added,
					// the old top moves to index 20.
					list.addAll(0, mList);
					adapter.setData(list, isGroup, info);
					listview.setSelection(mList.size());
					// 更新该条消息未点击的状态为已点击
					updateState(msgId);
				}
				break;
			case send_data:
				object = onHandleErrorMessage(ParserManager.getSubmitParser(json));
				if (object != null) {
					// Nothing more is done on success, so the locally added copy stays in the list
					// with local = 1.
					if ("true".equalsIgnoreCase(object.toString())) {

					}
				}
				break;
			case get_chat_message:

				object = onHandleErrorMessage(ParserManager.getChatDataSingleParser(json));

				if (object != null) {
					ChatInfo mInfo = (ChatInfo) object;
					// A pushed message from the responder records its uid. For a group the message
					// is marked by a non-empty gvip; for a doctor, by doctor equal to "1".
					if (isGroup) {
						if (!TextUtils.isEmpty(mInfo.gvip)) {
							gid = mInfo.uid;
						}
					} else {
						if ("1".equalsIgnoreCase(mInfo.doctor)) {
							did = mInfo.uid;
						}
					}

					list.add(mInfo);
					adapter.setData(list, isGroup, info);
					listview.setSelection(list.size());

					// Marks the pushed message's id as clicked, not the question's msgId.
					updateState(mInfo.msgid);
				}

				break;
			case get_message_close:
				// Hides the progress dialog shown by close_msg.
				dismissDialogFragment();
				object = onHandleErrorMessage(ParserManager.getHealthPlanMeasurrParser(json));
				if (object != null) {
					if ("true".equalsIgnoreCase(object.toString())) {
						ToastUtil.show(mContext, "问题已关闭", true);
						// After closing, the button label switches to the rate action. It is
						// hidden when neither the record nor a pushed message gives a responder
						// id.
						bt_right1.setText(msg_appraise_value);
						ll_chat.setVisibility(View.GONE);
						if (!isGroup) {
							if (TextUtils.isEmpty(info.did) && TextUtils.isEmpty(did)) {
								bt_right1.setVisibility(View.GONE);
							}
						} else {
							if (TextUtils.isEmpty(info.gid) && TextUtils.isEmpty(gid)) {
								bt_right1.setVisibility(View.GONE);
							}
						}
					} else {
						ToastUtil.show(mContext, "问题关闭失败", true);
					}
				}
				break;
			case doctor_message_data:

				object = onHandleErrorMessage(ParserManager.getAskDoctorSingleParser(json));

				if (object != null) {
					// This local list shadows the comment list field; only its first element is
					// used.
					@SuppressWarnings("unchecked")
					List<AskDoctorMessageInfo> list = (List<AskDoctorMessageInfo>) object;
					info = list.get(0);

					// A non-empty gvip marks a group question and overrides the isGroup value
					// taken from the intent.
					if (TextUtils.isEmpty(info.gvip)) {
						isGroup = false;
					} else {
						isGroup = true;
					}
					msgId = info.msgid;

					// For "vip" questions the right button stays hidden; otherwise closeAndComment
					// picks close, rate or hidden.
					if ("vip".equalsIgnoreCase(info.msgtype)) {
						bt_right1.setVisibility(View.GONE);
					} else {
						closeAndComment(info);
					}

					// The header shows tizhi above the question when tizhi is present. ctype must
					// be non-null here, since equals is called on it.
					if (!TextUtils.isEmpty(info.tizhi)) {
						tv_top.setContent(info.tizhi + "\n" + info.question, info.ctype.equals("image"));
						tv_chat_header_top.setContent(info.tizhi + "\n" + info.question, info.ctype.equals("image"));
					} else {
						tv_top.setContent(info.question, info.ctype.equals("image"));
						tv_chat_header_top.setContent(info.question, info.ctype.equals("image"));
					}

					// Comments load only after the question record is known, because onRefresh
					// builds its URL from info.msgid.
					getData();

					// The title comes from the local cache when the responder is stored there.
					// Otherwise getDoctorData may fetch it, and the get_doctor_info case sets the
					// title.
					if (!isGroup) {
						if (!TextUtils.isEmpty(info.did) && sqliteManager.getDoctorInfoByUid(info.did) != null) {
							tv_title1.setText(sqliteManager.getDoctorInfoByUid(info.did).name);
						} else {
							getDoctorData(info.did);
						}
					} else {
						if (!TextUtils.isEmpty(info.gid) && sqliteManager.getDoctorInfoByUid(info.gid) != null) {
							tv_title1.setText(sqliteManager.getDoctorInfoByUid(info.gid).name);
						} else {
							getDoctorData(info.gid);
						}
					}
				}
				break;
			case get_doctor_info:
				object = onHandleErrorMessage(ParserManager.getAskDoctorInfoExpertParser(json));
				if (object != null) {

					// This local info shadows the question field. The fetched profile is cached as
					// a group or a doctor according to isGroup.
					AskDoctorExpertInfo info = (AskDoctorExpertInfo) object;
					if (isGroup) {
						sqliteManager.insert_group(info);
						if (!TextUtils.isEmpty(info.orgnization))
							tv_title1.setText(info.orgnization);
					} else {
						sqliteManager.insert_doctor(info);
						if (!TextUtils.isEmpty(info.name))
							tv_title1.setText(info.name);
					}
				}
				break;

			default:
				break;
			}

		};

		// Compares createtime as strings, so the order matches time order only while the values
		// have the same number of digits. For example, "10" sorts before "9".
		public java.util.Comparator comparator = new java.util.Comparator<ChatInfo>() {

			public int compare(ChatInfo arg0, ChatInfo arg1) {
				int flag = arg0.createtime.compareTo(arg1.createtime);
				return flag;
			}
		};
	};

	/**
	 * The right button's text also records its state; onClick compares against these two strings
	 * to choose the action.
	 */
	private String msg_close_value = "关闭提问";

	private String msg_appraise_value = "评价";

	/**
	 * Marks the message as clicked for the current user in the local database.
	 */
	private void updateState(String msgid) {
		sqliteManager.updateClickStatus(msgid, uuid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read before the views exist, so later setup can rely on isGroup and
		// msgId.
		msgId = getIntent().getStringExtra("msgId");
		jumpFlag = getIntent().getIntExtra("jumpFlag", 0);
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		setContentView(R.layout.activity_chat);

		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);

		et_send = (EditText) findViewById(R.id.et_send);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);
		init();
		tv_top = (EllipsizeTextView) findViewById(R.id.tv_top);
		tv_top.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the top is enabled. That gesture loads older comments.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listview = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(this);

		// info is still null here; the real record reaches the adapter later through setData.
		adapter = new ChatAdapter(mContext, list, info);

		listview.setAdapter(adapter);

		// Dragging the list hides the soft keyboard. Returning false lets the list still scroll.
		listview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					InputMethodManager imm = (InputMethodManager) ChatActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v
							.getWindowToken(), 0);
					break;
				default:
					break;
				}
				return false;
			}

		});

		et_send.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
				// The send button is clickable only while the input has text; sendMsg also rejects
				// text that is blank after trimming.
				if (TextUtils.isEmpty(et_send.getText())) {
					bt_send.setBackgroundResource(R.drawable.send_2);
					bt_send.setClickable(false);

				} else {
					bt_send.setBackgroundResource(R.drawable.send_1);
					bt_send.setClickable(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void init() {
		// The header is added straight to the WindowManager rather than to the layout, pinned to
		// the top at full width.
		mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		topView = getLayoutInflater().inflate(R.layout.chat_header, null);

		mParams = new WindowManager.LayoutParams();
		// Not focusable, so key input keeps going to et_send under the header.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.gravity = Gravity.TOP;
		mWm.addView(topView, mParams);

		ImageView iv_home = (ImageView) topView.findViewById(R.id.iv_home);
		// The home shortcut appears only when activityCount is at least 3 or equals -1.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		iv_back1 = (ImageView) topView.findViewById(R.id.iv_back1);
		iv_back1.setVisibility(View.VISIBLE);
		iv_back1.setOnClickListener(this);

		tv_title1 = (TextView) topView.findViewById(R.id.tv_title1);
		tv_title1.setVisibility(View.VISIBLE);
		tv_title1.setText("聊天详情");

		bt_right1 = (Button) topView.findViewById(R.id.bt_right1);

		bt_right1.setOnClickListener(this);

		tv_chat_header_top = (EllipsizeTextView) topView.findViewById(R.id.tv_chat_header_top);
		tv_chat_header_top.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The header view added in init must be removed here, or it would remain attached after
		// the activity is gone.
		mWm.removeView(topView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ChatActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		// The service receives the question id and flag 3, is started so it outlives the binding,
		// and is bound so a callback can be registered in onServiceConnected.
		Intent intent = new Intent(mContext, ChatService.class);
		intent.putExtra("msgid", msgId);
		intent.putExtra("flag", get_chat_message);
		startService(intent);

		bindService(intent, conn, Context.BIND_AUTO_CREATE);

		// The question is refetched on the first resume and whenever jumpFlag is 1.
		if (info == null || jumpFlag == 1) {
			getQuestionData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ChatActivity.class.getSimpleName());
		MobclickAgent.onPause(this);

		// chatBinder stays null until the first connection. The callback is removed before
		// unbinding so pushed messages stop reaching this handler, and unbindService pairs with
		// the bindService in onResume.
		if (chatBinder != null) {
			chatBinder.removeCallback();
		}
		unbindService(conn);

	}

	private void closeAndComment(AskDoctorMessageInfo info) {
		// An open question shows the input and the close button. A closed one hides the input.
		if ("false".equalsIgnoreCase(info.closed)) {
			ll_chat.setVisibility(View.VISIBLE);
			bt_right1.setVisibility(View.VISIBLE);
			bt_right1.setText(msg_close_value);
		} else {
			ll_chat.setVisibility(View.GONE);
			// An unrated closed question shows the rate button only if some responder id is known,
			// from the record or from a pushed message.
			if ("false".equalsIgnoreCase(info.rated)) {
				boolean isShow = true;
				if (isGroup) {
					if (TextUtils.isEmpty(info.gid) && TextUtils.isEmpty(gid)) {
						isShow = false;
					}
				} else {
					if (TextUtils.isEmpty(info.did) && TextUtils.isEmpty(did)) {
						isShow = false;
					}
				}
				if (isShow) {
					bt_right1.setVisibility(View.VISIBLE);
					bt_right1.setText(msg_appraise_value);
				} else {
					bt_right1.setVisibility(View.GONE);
				}

			} else {
				bt_right1.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		msgId = intent.getStringExtra("msgId");
		jumpFlag = intent.getIntExtra("jumpFlag", 0);
		isGroup = getIntent().getBooleanExtra("isGroup", false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			sendMsg();
			break;
		case R.id.iv_back1:
			onBackPressed();
			break;
		case R.id.bt_right1:
			// The action depends on the button's current label: the close label opens the confirm
			// dialog, the rate label opens CommentActivity.
			if (msg_close_value.equals(bt_right1.getText().toString())) {
				closeMsgDialog();
			} else if (msg_appraise_value.equals(bt_right1.getText().toString())) {
				Intent intent = new Intent(mContext, CommentActivity.class);
				intent.putExtra("info", info);
				intent.putExtra("isGroup", isGroup);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.tv_chat_header_top:
			Intent intent = new Intent();
			intent.setClass(this, ChatProblemActivity.class);
			intent.putExtra("info", info);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 100 from CommentActivity hides both the rate button and the input.
		if (requestCode == 1 && resultCode == 100) {
			bt_right1.setVisibility(View.GONE);
			ll_chat.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a progress dialog, which onHandleErrorMessage dismisses when the reply is handled. The
	 * reply comes back as doctor_message_data.
	 */
	public void getQuestionData() {
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = doctor_message_data;
		String url = null;
		if (isGroup) {
			url = "http://203.0.113.10/group/message/";
		} else {
			url = "http://203.0.113.10/message/";
		}
		// The URL is the group or single-doctor base, then the user's uuid, then msgId.
		requestData(request_data, url + uuid + "/" + msgId, null, msg);
	}

	public void getData() {
		if (!isFinishing()) {
			// Starts the list's refresh state after 300 ms, which leads to onRefresh and the
			// comment request.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					mPullRefreshListView.setRefreshing();
				}
			}, 300);
		}
	}

	public void onRefresh(PullToRefreshBase refreshView) {
		// Without the question record there is no msgid to query, so the spinner is stopped and
		// nothing is requested.
		if (info == null) {
			mPullRefreshListView.onRefreshComplete();
			return;
		}
		String url = null;
		if (isGroup) {
			url = "http://203.0.113.10/group/comments/";
		} else {
			url = "http://203.0.113.10/comments/";
		}
		if (jumpFlag == 1) {
			list.clear();
			jumpFlag = 0;
			adapter.setData(list, isGroup, info);
		}
		// An empty list, or one whose first item is a locally sent message, gets a full reload.
		// Otherwise the first item's createtime is appended to ask for older comments. For
		// example, a first item with createtime "500" requests comments/<msgid>/500 and is handled
		// as refresh.
		if (list.size() == 0 || list.get(0).local == 1) {
			Message msg = handler.obtainMessage();
			msg.what = request_data;
			requestData(request_data, url + info.msgid, null, msg);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = refresh;
			requestData(request_data, url + info.msgid + "/"
					+ list.get(0).createtime, null, msg);
		}
	}

	public void sendMsg() {
		// Text is trimmed first, so input of only spaces counts as empty.
		String value = et_send.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			ToastUtil.show(mContext, "发送内容不能为空", true);
		} else {
			et_send.setText("");
			// The message is shown right away as a local copy with local = 1 before the server
			// answers. Its createtime is the current time in milliseconds, as a string.
			ChatInfo info = new ChatInfo();
			info.uid = this.info.uid;
			info.content = value;
			info.doctor = "0";
			info.msgid = this.info.msgid;
			info.createtime = System.currentTimeMillis() + "";
			info.local = 1;
			list.add(info);
			adapter.setData(list, isGroup, this.info);
			listview.setSelection(list.size());

			Message message = handler.obtainMessage();
			message.what = send_data;
			HashMap<String, String> map = new HashMap<String, String>();
			// The poster's id comes from the stored login uuid, and the body is sent under the key
			// "c".
			map.put("uid", prefrences.getString("login_uuid", ""));
			map.put("msgid", this.info.msgid);
			map.put("c", value);
			String url = null;
			if (isGroup) {
				url = "http://203.0.113.10/group/post_comment";
			} else {
				url = "http://203.0.113.10/comment";
			}
			requestData(Request.Method.POST, url, map, message);
		}
	}

	/**
	 * Returns the cached photo, or "" when finishing, logged out or uid is empty. A profile is
	 * fetched only when no photo is cached, and the reply is handled in get_doctor_info.
	 */
	public String getDoctorData(String uid) {
		if (isFinishing()) {
			return "";
		}
		if (TextUtils.isEmpty(uid) || !isLogin) {
			return "";
		}
		String photo = sqliteManager.get_doctor_photo(uid);

		if (TextUtils.isEmpty(photo)) {
			Message message = handler.obtainMessage();
			message.what = get_doctor_info;
			if (!isGroup) {
				requestData(Request.Method.GET, "http://203.0.113.10/doctor/getinfo/" + uid, null,
						message);
			} else {
				requestData(Request.Method.GET, "http://203.0.113.10/group/getinfo/" + uid, null,
						message);
			}
		}
		return photo;
	}

	/**
	 * The reply is handled in the get_message_close case, which updates the buttons and input.
	 */
	public void close_msg() {
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = get_message_close;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		map.put("msgid", info.msgid);
		String url = null;
		if (isGroup) {
			url = "http://203.0.113.10/group/message/close";
		} else {
			url = "http://203.0.113.10/message/close";
		}

		requestData(Request.Method.POST, url, map, msg);
	}

	/**
	 * Shared first step for every parsed reply. It hides the progress dialog and returns null for
	 * a null result or an ErrorInfo, so callers act only on a non-null return.
	 */
	public Object onHandleErrorMessage(Object object) {
		dismissDialogFragment();
		if (object == null) {
			return null;
		}
		if (object instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) object;
			// For this code a notice is shown and the last list item is dropped; after a send,
			// that item is the locally added message if nothing was appended since.
			if ("E0200012".equalsIgnoreCase(info.code)) {
				ToastUtil.show(mContext, "医生已经关闭该问题", true);
				list.remove(list.size() - 1);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(mContext, "获取数据错误", true);
			}
			return null;
		}
		return object;
	}

	/**
	 * Volley error callbacks are moved to the UI thread before dialogs, the spinner or toasts are
	 * touched.
	 */
	public void onErrorResponse(VolleyError error) {
		runOnUiThread(new Runnable() {

			public void run() {
				dismissDialogFragment();
				mPullRefreshListView.onRefreshComplete();
				ToastUtil.show(mContext, "网络连接失败", true);
				switch (error.msg.what) {

				default:
					break;
				}
			}
		});

	}

	public void closeMsgDialog() {
		// The first listener confirms: it dismisses the dialog and sends the close request. The
		// second only dismisses.
		alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "是否关闭提问？", new CurstomAlertDiaLog.OnAlertBtnClickListener() {

			public void onAlertBtnClick(Dialog dialog) {
				alertDialog.dismiss();
				close_msg();
			}
		}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	ChatService.ChatBinder chatBinder = null;

	/**
	 * On connect, the binder is kept for onPause and a callback is registered. Each pushed result
	 * is reposted to handler as get_chat_message, so it is processed on the main thread.
	 */
	ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName arg0) {
		}

		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			chatBinder = (ChatService.ChatBinder) arg1;

			chatBinder.addCallback(new ChatService.ICallbackResult() {

				public void OnBackResult(Object s) {
					Message msg = handler.obtainMessage();
					msg.what = get_chat_message;
					msg.obj = s;
					// getTarget() is handler itself, because the message came from
					// handler.obtainMessage().
					msg.getTarget().sendMessage(msg);
				}
			});
		}
	};

	CurstomAlertDiaLog dialog = null;

}

/*
 * Shows the gift list for the current game and lets the user claim a gift code. onCreate clears
 * the floating-window flag and binds views in init. getinfo then posts the game id to the
 * gift-list endpoint, and on success setInfo fills the header views and giftlist before the
 * adapter is refreshed. Tapping a row's lingqu view first checks getCode for a stored code; if
 * none is found, getGift requests one and keeps it with setCode. Both paths show the shared
 * giftDialog with the code in gift_code.
 */
package com.sydera.sdk.floatwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.login.LoginError;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.DialogUtils;
import com.sydera.sdk.utils.DownApkUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.ImageUtils;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ViewUtils;
import com.sydera.sdk.utils.ZipUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends Activity implements OnClickListener {
	private TextView back;
	private ListView listview;
	private GiftAdapter adapter;
	/**
	 * Backs the adapter by reference; setInfo clears and refills it before onSuccess calls
	 * notifyDataSetChanged.
	 */
	private List<Gift> giftlist = new ArrayList<Gift>();

	private ImageView gameicon;
	private TextView gamename, gamekind, gifts;
	/**
	 * Read from the launching Intent in getinfo and sent with every claim in getGift; each is null
	 * if its extra is absent.
	 */
	private String userid, userPW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here and set back to true in onDestroy, so the flag stays false for the whole
		// life of this screen.
		FloatService.show = false;
		setContentView(ViewUtils.getIdByName(this, "layout", "vqs_gift_vqs"));
		// init must run before getinfo, because the network callback writes to gameicon, gamename
		// and the adapter, which init creates.
		init();
		getinfo();
	}

	private void getinfo() {
		userid = getIntent().getStringExtra("userid");
		userPW = getIntent().getStringExtra("password");

		// Request body: the JSON built from the game id is encoded with Encrypt, turned into bytes
		// and compressed, then sent as a raw entity; getGift builds its body the same way.
		JSONObject json = JsonUtils.String2JsonABC(DeviceUtils.gameid);
		String str = json.toString();
		byte[] bb = ZipUtils.compress(Encrypt.encode(str).getBytes());
		HttpEntity byteArrayEntity = new ByteArrayEntity(bb);
		HttpManger.getInstance().post("http://sdk.example/sdk.php/Home/GiftService/GiftList", new HttpCallBackInterface() {

			public void onSuccess(String o) {
				try {
					// The response is decoded before parsing; a JSONException here shows the toast
					// and closes the screen.
					JSONObject json = new JSONObject(Encrypt.decode(o));
					setInfo(json);
					// setInfo has already rebuilt giftlist, so the list view redraws from the new
					// contents.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					Toast.makeText(GiftActivity.this, "没有礼包", Toast.LENGTH_SHORT).show();
					GiftActivity.this.finish();
					e.printStackTrace();
				}
			}

			public void onFailure(String error) {
				Toast.makeText(GiftActivity.this, "没有礼包", Toast.LENGTH_SHORT).show();
				GiftActivity.this.finish();
			}
		}, byteArrayEntity);
	}

	private void setInfo(JSONObject json) {
		try {
			// Clearing first means a repeat call never duplicates entries, and a non-success
			// response leaves the list empty.
			giftlist.clear();
			String error = json.getString("error");
			// Only an error value of exactly "0" counts as success. Any other value, including
			// empty, takes the else branch, which reads game details from data as an object rather
			// than an array.
			if (!OtherUtils.isEmpty(error) && error.equals("0")) {
				JSONObject game = json.getJSONObject("game");
				ImageUtils.setImage(gameicon, game.getString("game_icon"));
				gamename.setText(game.getString("game_name"));
				gamekind.setText(game.getString("game_style"));

				JSONArray array = json.getJSONArray("data");
				// The count label is the number of entries; for example, three entries give "3款".
				gifts.setText(array.length() + "款");

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Gift gift = new Gift();
					// Each field is read with getString, so a missing key throws and the outer
					// catch finishes the activity, even if earlier entries were already added.
					gift.setAmount(obj.getString("remain"));
					gift.setContent(obj.getString("content"));
					gift.setGiftname(obj.getString("haoname"));
					gift.setHaoid(obj.getString("haoid"));
					giftlist.add(gift);
				}
			} else {
				JSONObject data = json.getJSONObject("data");
				gamename.setText(data.getString("game_name"));
				gamekind.setText(data.getString("game_style"));
				ImageUtils.setImage(gameicon, data.getString("game_icon"));
				gifts.setText("0款");
				Toast.makeText(this, "没有礼包", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "没有礼包", Toast.LENGTH_SHORT).show();
			GiftActivity.this.finish();
		}
	}

	private Dialog giftDialog;
	private ClipboardManager myClipboard;
	private ImageView dialog_back;
	private TextView gift_code;
	private Button copy;
	private TextView dialog_quit, down;

	private void init() {
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		back = (TextView) ViewUtils.find(this, "id", "back");
		listview = (ListView) ViewUtils.find(this, "id", "listview");
		gameicon = (ImageView) ViewUtils.find(this, "id", "gameicon");
		gamename = (TextView) ViewUtils.find(this, "id", "gamename");
		gamekind = (TextView) ViewUtils.find(this, "id", "gamekind");
		gifts = (TextView) ViewUtils.find(this, "id", "gifts");

		adapter = new GiftAdapter();
		listview.setAdapter(adapter);
		back.setOnClickListener(this);

		// The dialog view is inflated once and reused; each claim only replaces the text in
		// gift_code before the dialog is shown.
		View view = View.inflate(this, ViewUtils.getIdByName(this, "layout", "vqs_gift_dialog"), null);
		dialog_back = (ImageView) ViewUtils.find(view, "id", "dialog_back");
		gift_code = (TextView) ViewUtils.find(view, "id", "gift_code");
		copy = (Button) ViewUtils.find(view, "id", "copy");
		dialog_quit = (TextView) ViewUtils.find(view, "id", "dialog_quit");
		down = (TextView) ViewUtils.find(view, "id", "down");
		giftDialog = DialogUtils.build(this, view, true);
		dialog_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				giftDialog.dismiss();
			}
		});
		copy.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Copies the code currently shown in the dialog, trimmed, as plain text.
				ClipData myClip = ClipData.newPlainText("text", gift_code.getText().toString().trim());
				myClipboard.setPrimaryClip(myClip);
				Toast.makeText(GiftActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});

		dialog_quit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				giftDialog.dismiss();
			}
		});
		down.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				down();
			}
		});
	}

	/**
	 * The download starts only when the named package is not installed; otherwise a toast is
	 * shown.
	 */
	private void down() {
		boolean isInstall = DeviceUtils.isAppInstall(getPackageManager(), "com.sydera.iphoneassess");
		if (isInstall) {
			Toast.makeText(this, "已经安装了", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
			DownApkUtils.downUrl(this, "https://sdk.example/sdk.php/Home/Game/gameDownUrl");
		}
	}

	/**
	 * Only the back view registers this listener, so a click on it closes the screen.
	 */
	public void onClick(View v) {
		if (!OtherUtils.isEmpty(back)) {
			if (v.getId() == back.getId()) {
				finish();
			}
		}
	}

	/**
	 * Reads giftlist directly, so getCount and getView always reflect the list's current contents.
	 */
	class GiftAdapter extends BaseAdapter {

		public int getCount() {
			return giftlist.size();
		}

		public Object getItem(int position) {
			return giftlist.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		TextView giftname, amount, content, lingqu;

		/**
		 * Row views are inflated only when convertView is empty and are otherwise reused; their
		 * child views are looked up and refilled on every call.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (OtherUtils.isEmpty(convertView)) {
				convertView = View.inflate(GiftActivity.this, ViewUtils.getIdByName(GiftActivity.this, "layout", "vqs_gift_item"),
						null);
			}
			giftname = (TextView) ViewUtils.find(convertView, "id", "giftname");
			amount = (TextView) ViewUtils.find(convertView, "id", "amount");
			content = (TextView) ViewUtils.find(convertView, "id", "content");
			lingqu = (TextView) ViewUtils.find(convertView, "id", "lingqu");

			giftname.setText(giftlist.get(position).getGiftname());
			amount.setText(giftlist.get(position).getAmount());
			content.setText(giftlist.get(position).getContent());

			// A new listener is set on every bind, so the captured position matches the row being
			// shown. A stored code is displayed at once; otherwise a claim request is sent, so a
			// gift already claimed on this device is not requested again.
			lingqu.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					String code = getCode(giftlist.get(position).getHaoid());
					if (OtherUtils.isEmpty(code)) {
						getGift(position, giftlist.get(position).getHaoid());
					} else {
						gift_code.setText(code);
						giftDialog.show();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Sends the game id, user id, password and haoid, encoded and compressed the same way as in
	 * getinfo.
	 */
	public void getGift(int position, final String haoid) {
		JSONObject json = JsonUtils.String2JsonABC(DeviceUtils.gameid, userid, userPW, haoid);
		String str = json.toString();
		byte[] bb = ZipUtils.compress(Encrypt.encode(str).getBytes());
		HttpEntity byteArrayEntity = new ByteArrayEntity(bb);
		HttpManger.getInstance().post("http://sdk.example/sdk.php/Home/GiftService/ReceiveGift", new HttpCallBackInterface() {

			public void onSuccess(String o) {
				try {
					JSONObject json = new JSONObject(Encrypt.decode(o));
					String error = json.getString("error");
					// On error "0" the code is saved under the haoid before it is displayed, so
					// later taps are served by getCode; any other value passes the numeric msg
					// field to LoginError.Error.
					if (error.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						String code = data.getString("gift_code");
						if (!OtherUtils.isEmpty(code)) {
							setCode(haoid, code);
							gift_code.setText(code);
							giftDialog.show();
						} else {
							Toast.makeText(GiftActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						// getInt throws if msg is missing or not numeric, which lands in the catch
						// and shows the failure toast.
						int msg = json.getInt("msg");
						LoginError.Error(GiftActivity.this, msg);
					}

				} catch (Exception e) {
					Toast.makeText(GiftActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(String error) {
				Toast.makeText(GiftActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
			}
		}, byteArrayEntity);
	}

	@Override
	protected void onDestroy() {
		// Restores the flag cleared in onCreate.
		FloatService.show = true;
		super.onDestroy();
	}

	/**
	 * Holds one entry from the data array as the server's strings: amount stores the remain value,
	 * and haoid is used both for claiming and as the stored-code key.
	 */
	public class Gift {
		private String giftname;
		private String haoid;
		private String amount;
		private String content;

		public String getGiftname() {
			return giftname;
		}

		public void setGiftname(String giftname) {
			this.giftname = giftname;
		}

		public String getHaoid() {
			return haoid;
		}

		public void setHaoid(String haoid) {
			this.haoid = haoid;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	// Received codes are stored locally under "GIFT" + gift id
	private void setCode(String id, String code) {
		OtherUtils.setStringData("GIFT" + id, code);
	}

	/**
	 * The caller treats an empty result as not yet claimed.
	 */
	private String getCode(String id) {
		return OtherUtils.getStringData("GIFT" + id);
	}
}

/*
 * Presents a checkout screen for a game order. The user picks one of two or three payment tiles,
 * and the order goes to PayFunc.goToPay with a channel code per tile. The static mPosition holds
 * the selected tile. It is shared by the grid adapter, the click handlers and pay(), and is reset
 * to 0 on either back path. The amount arrives in the "money" extra in hundredths of a yuan and is
 * shown divided by 100, or unchanged for the coin tile. A player request fills in the coin
 * balance. onActivityResult either refreshes that balance after a recharge or reports the payment
 * outcome to VqsManager.payListener and closes.
 */
package com.sydera.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.sdk.VqsManager;
import com.sydera.sdk.floatwindow.FloatService;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.QQkefuUtils;
import com.sydera.sdk.utils.ViewUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
	private TextView pay_back;
	private TextView commodityamount_tv;
	private TextView recharge_tv;
	private GridView gridview;
	private TextView usercenter_tv;
	private TextView vqs_coin;
	private TextView freeget_tv;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private TextView fianlamount_tv;
	private Button pay_bt;
	private PayAdapter adapter;
	private String money;
	/**
	 * 0 shows the horizontal tile label (name_h), 1 the vertical one (name_v); it stays 0 if the
	 * orientation is neither.
	 */
	private int orientation = 0;
	/**
	 * Replaced in onCreate by DeviceUtils.gameid whenever that is non-empty.
	 */
	private String consumerId = "0"		;//商户自定义用户id
	private String consumerName = ""		;//商户系统显示的用户名
	private String mhtOrderName = "vqs游戏"		;//商品名称
	private String customparameter = ""		;//自定义参数
	private String paygameorder;
	@Override
	protected void onDestroy() {
		// Undoes the FloatService.show = false set in onCreate, so the flag is false only while
		// this screen exists.
		FloatService.show = true;
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FloatService.show = false;
		if(!OtherUtils.isEmpty(DeviceUtils.gameid))consumerId = DeviceUtils.gameid;
		context = this;
		setContentView(ViewUtils.getIdByName(this, "layout", "vqs_pay_layout"));
		Intent intent = getIntent();
		money = intent.getStringExtra("money");
		paygameorder = intent.getStringExtra("paygameorder");
		consumerName = intent.getStringExtra("consumerName");
		customparameter = intent.getStringExtra("customparameter");
		// Without an order id, the screen closes before any view is looked up.
		if(OtherUtils.isEmpty(paygameorder)){
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initView();
		initGridView();
		// Landscape gives a single row of 4 columns; portrait gives 2 columns.
		Configuration cf = this.getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {       //如果是横屏
			gridview.setNumColumns(4);
			orientation = 0;
		} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {  //如果是纵屏
			gridview.setNumColumns(2);
			orientation = 1;
		}
		// mPosition is static and may still hold a tile from an earlier instance. Example: money
		// "600" shows "6.0元" for tiles 0 and 1, and "600 456币" for tile 2.
		if(mPosition == 2){
			fianlamount_tv.setText(money + " 456币");
		}else {
			String yuan = String.valueOf(Float.valueOf(money) / 100);
			fianlamount_tv.setText(yuan + "元");
		}
		getCoinInfo();
	}
	private void getCoinInfo() {
		try {
			// Same request scheme as the share lookup: JSON, then Encrypt.encode, then
			// compression, with Encrypt.decode on the reply.
			String jsonString = JsonUtils.String2JsonABC(consumerName).toString();
			byte[] bytes = ZipUtils.compress(Encrypt.encode(jsonString).getBytes());
			HttpEntity entity = new ByteArrayEntity(bytes);
			HttpManger.getInstance().post("http://sdk-host.example/sdk.php/Home/Player/player.html", new HttpCallBackInterface() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(Encrypt.decode(result));
						JSONObject data = json.getJSONObject("data");
						// Also sets the static PayFunc.USERNAME as a side effect.
						PayFunc.USERNAME = data.getString("user_name");
						String amount = data.getString("amount");
						float coins = Float.valueOf(amount);
						// The balance is truncated toward zero for display, so "12.9" shows as 12.
						vqs_coin.setText((int) coins+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String errorID) {
					Log.e("PayActivity", errorID);
				}
			},entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		// Redraws the tiles on every return so the check mark follows mPosition.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	private void initGridView() {
		adapter = new PayAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The selection is stored before pay() reads it; the amount text uses the same
				// rule as onCreate.
				mPosition = position;
				if(position == 2){
					fianlamount_tv.setText(money + " 456币");
				}else {
					String yuan = String.valueOf(Float.valueOf(money) / 100);
					fianlamount_tv.setText(yuan + "元");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	private void initView() {
		pay_back = (TextView) ViewUtils.find(this, "id", "pay_back");
		commodityamount_tv = (TextView) ViewUtils.find(this, "id", "commodityamount_tv");
		recharge_tv = (TextView) ViewUtils.find(this, "id", "recharge_tv");
		gridview = (GridView) ViewUtils.find(this, "id", "gridview");
		usercenter_tv = (TextView) ViewUtils.find(this, "id", "usercenter_tv");
		vqs_coin = (TextView) ViewUtils.find(this, "id", "vqs_coin");
		freeget_tv = (TextView) ViewUtils.find(this, "id", "freeget_tv");
		ll_1 = (LinearLayout) ViewUtils.find(this, "id", "ll_1");
		ll_2 = (LinearLayout) ViewUtils.find(this, "id", "ll_2");
		fianlamount_tv = (TextView) ViewUtils.find(this, "id", "fianlamount_tv");
		pay_bt = (Button) ViewUtils.find(this, "id", "pay_bt");
		pay_back.setOnClickListener(this);
		recharge_tv.setOnClickListener(this);
		usercenter_tv.setOnClickListener(this);
		freeget_tv.setOnClickListener(this);
		pay_bt.setOnClickListener(this);
		// money must be a numeric string; "1999" shows as 19.99.
		String yuan = String.valueOf(Float.valueOf(money) / 100);
		commodityamount_tv.setText(yuan);
		fianlamount_tv.setText(yuan+"元");
		// When is_have_amount is "0", the coin rows are hidden and getCount drops the third tile,
		// so tile 2 cannot be picked.
		if(VqsManager.is_have_amount.equals("0")){
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
		}else {
			ll_1.setVisibility(View.VISIBLE);
			ll_2.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// Routes by view id; each branch first checks that its view was found.
		if (!OtherUtils.isEmpty(pay_back)
				&& pay_back.getId() == v.getId()) {
			mPosition = 0;
			finish();
		}else if (!OtherUtils.isEmpty(recharge_tv)
				&& recharge_tv.getId() == v.getId()) {
			Intent intent = new Intent(context,PayVqsActivity.class);
			intent.putExtra("consumerId",consumerId );
			intent.putExtra("consumerName",consumerName );
			intent.putExtra("mhtOrderName",mhtOrderName );
			intent.putExtra("paygameorder",paygameorder);
			intent.putExtra("customparameter",customparameter);
			// The next screen's result code 123 (not this request code) tells onActivityResult
			// only to refresh the balance.
			startActivityForResult(intent, 123);
		}else if (!OtherUtils.isEmpty(usercenter_tv)
				&& usercenter_tv.getId() == v.getId()) {

			QQkefuUtils.startQQ(context);
		}else if (!OtherUtils.isEmpty(pay_bt)
				&& pay_bt.getId() == v.getId()) {
			pay();
		}else if (!OtherUtils.isEmpty(freeget_tv)
				&& freeget_tv.getId() == v.getId()) {
			Intent intent = new Intent(context,FreegetActivity.class);
			context.startActivity(intent);
		}
	}
	private void pay() {
		// Each tile maps to a fixed channel code; any other position does nothing.
		switch (mPosition) {
		case 0:
			PayFunc.goToPay(this,mhtOrderName,money,"12", consumerId, consumerName,paygameorder,"1",customparameter);
			break;
		case 1:
			PayFunc.goToPay(this,mhtOrderName,money,"13", consumerId, consumerName,paygameorder,"1",customparameter);
			break;
		case 2:
			PayFunc.goToPay(this,mhtOrderName,money,"666", consumerId, consumerName,paygameorder,"1",customparameter);
			break;
		}
	}
	public int VqsCoin = 0;
	/**
	 * Static, so the choice outlives this instance; both back paths reset it to 0.
	 */
	public static int mPosition = 0;
	class PayAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Two tiles when the coin option is off, three otherwise; the positions match the
			// switch in getView.
			if(VqsManager.is_have_amount.equals("0")){
				return 2;
			}else {
				return 3;
			}
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call.
			View v = View.inflate(context,ViewUtils.getIdByName(context, "layout", "vqs_pay_item_layout") , null);
			ImageView image = (ImageView) ViewUtils.find(v, "id", "image");
			ImageView xuanzhong = (ImageView) ViewUtils.find(v, "id", "xuanzhong");
			TextView name_h = (TextView) ViewUtils.find(v, "id", "name_h");
			TextView name_v = (TextView) ViewUtils.find(v, "id", "name_v");
			// Only the tile at mPosition shows the check mark; the others keep their space with
			// INVISIBLE.
			if(position == mPosition){
				xuanzhong.setVisibility(View.VISIBLE);
			}else {
				xuanzhong.setVisibility(View.INVISIBLE);
			}
			if(orientation == 0){
				name_h.setVisibility(View.VISIBLE);
				name_v.setVisibility(View.GONE);
			}else {
				name_v.setVisibility(View.VISIBLE);
				name_h.setVisibility(View.GONE);
			}
			switch (position) {
			case 0:
				name_h.setText("支付宝");
				name_v.setText("支付宝");
				image.setImageDrawable(getResources().getDrawable(ViewUtils.getIdByName(context, "drawable", "zhifubao_vqs")));
				break;
			case 1:
				name_h.setText("微信");
				name_v.setText("微信");
				image.setImageDrawable(getResources().getDrawable(ViewUtils.getIdByName(context, "drawable", "weixin_vqs")));
				break;
			case 2:
				name_h.setText("456币");
				name_v.setText("456币");
				image.setImageDrawable(getResources().getDrawable(ViewUtils.getIdByName(context, "drawable", "vqs_vqs")));
				break;
			default:
				break;
			}
			return v;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 123 only refreshes the coin balance; payment extras are not read and
		// the screen stays open.
		if(resultCode == 123){
			getCoinInfo();
			return;
		}
		if (data == null) {
			return;
		}
		// The extras must contain respCode. Codes other than "00" to "03" reach no listener but
		// still show an empty toast and close the screen.
		String respCode = data.getExtras().getString("respCode");
		String errorCode = data.getExtras().getString("errorCode");
		String respMsg = data.getExtras().getString("respMsg");

		StringBuilder temp = new StringBuilder();
		if (respCode.equals("00")) {
			temp.append("交易状态:成功");
			VqsManager.payListener.PaySuccess("success");
		}
		if (respCode.equals("02")) {
			temp.append("交易状态:取消");
			VqsManager.payListener.PayCanle("canle");
		}
		if (respCode.equals("01")) {
			temp.append("交易状态:失败").append("\n")
			.append("错误码:" + errorCode).append("原因:" + respMsg);
			VqsManager.payListener.PayFailure("failure");
		}
		if (respCode.equals("03")) {
			temp.append("交易状态:未知").append("\n")
			.append("错误码:" + errorCode).append("原因:" + respMsg);
			VqsManager.payListener.PayFailure("failure");
		}
		Toast.makeText(context, temp.toString(), Toast.LENGTH_SHORT).show();
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// Resets the tile choice so the next checkout opens on tile 0.
		mPosition = 0;
		super.onBackPressed();
	}
}

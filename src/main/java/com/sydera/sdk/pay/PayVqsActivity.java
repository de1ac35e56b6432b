/*
 * Recharge screen: the user picks one of five preset amounts or types a custom amount capped at
 * 2000, picks one of two payment channels, and submits through PayFunc.goToPay. The selected
 * amount tile and channel are static indices, so they survive between openings of the screen; the
 * back button and the back view reset both to 0. Amounts are kept in whole units in money and
 * multiplied by 100 for the coin preview and for the order amount. onActivityResult turns a
 * respCode returned by a launched payment screen into VqsManager.payListener calls and then closes
 * this screen.
 */
package com.sydera.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.sdk.VqsManager;
import com.sydera.sdk.floatwindow.FloatService;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.QQkefuUtils;
import com.sydera.sdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  充值界面
 * 
 * 
 */
public class PayVqsActivity extends Activity {

	private TextView fianlamount_tv;					// 充值金额
	private TextView usercenter_tv;
	private TextView payvqs_userid;						// 用户id
	private TextView prvqs;								// 平台币
	private EditText pay_other_edittext;				// 充值其他
	/**
	 * Index into both MONEYCOUNT and tvs, ranging from 0 to 5, where 5 is the "other" input tile.
	 */
	public static int mPosition_count = 0;				// 充值价格
	/**
	 * Grid position of the chosen channel. pay() acts only on 0 or 1.
	 */
	public static int mPosition_kinds = 0;
	private int money = 0; 								// 充值金额
	private Button pay_bt;								// 充值按钮
	private PayKindsAdapter paykindsAdapter;
	
	private GridView pay_kinds_gridview;							// 支付方式
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,pay_back;
	private List<TextView> tvs = new ArrayList<TextView>();
	
	/**
	 * The final 0 belongs to the "other" tile. Tapping that tile therefore sets money to 0 and
	 * writes "0" into the input.
	 */
	private final int[] MONEYCOUNT = {10,100,500,1000,2000,0};
	
	private String consumerId = "0";							// 用户id
	private String consumerName = "";							// 用户名
	private String mhtOrderName = "vqs游戏";					// 消费说明

	private String paygameorder;
	private String customparameter;
	/**
	 * 0 means landscape and 1 means portrait. Any other orientation leaves the default 0. getView
	 * uses this value to choose between name_h and name_v.
	 */
	private int orientation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FloatService.show = false;

		setContentView(ViewUtils.getIdByName(PayVqsActivity.this,"layout", "vqs_pay_vqs_layout"));
		
	    Intent intent = getIntent();
	    // getStringExtra returns null for a missing extra, which overwrites the field defaults.
	    consumerId = intent.getStringExtra("consumerId");
	    consumerName = intent.getStringExtra("consumerName");
	    mhtOrderName = intent.getStringExtra("mhtOrderName");
	    paygameorder = intent.getStringExtra("paygameorder");
	    customparameter = intent.getStringExtra("customparameter");
	    
	    // initView must run first, because setViews uses every view it looks up.
	    initView();
	    setViews();
		// The grid rows are built later, during layout, so the orientation set here is in place
		// when getView reads it.
		Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 0;
		} else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT){
			orientation = 1;
		}
	    super.onCreate(savedInstanceState);
	}
	private void initView() {
		pay_kinds_gridview = (GridView) ViewUtils.find(PayVqsActivity.this, "id", "pay_kinds_gridview");
		tv1 = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "tv1");
		tv2 = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "tv2");
		tv3 = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "tv3");
		tv4 = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "tv4");
		tv5 = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "tv5");
		tv6 = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "tv6");
		tvs.clear();
		tvs.add(tv1);
		tvs.add(tv2);
		tvs.add(tv3);
		tvs.add(tv4);
		tvs.add(tv5);
		tvs.add(tv6);
		payvqs_userid = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "payvqs_userid");
		usercenter_tv = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "usercenter_tv");
		fianlamount_tv = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "fianlamount_tv");
		pay_back = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "pay_back");
		pay_bt = (Button) ViewUtils.find(PayVqsActivity.this, "id", "pay_bt");
		pay_other_edittext = (EditText) ViewUtils.find(PayVqsActivity.this, "id", "pay_other_edittext");
		prvqs = (TextView) ViewUtils.find(PayVqsActivity.this, "id", "prvqs");
	}
	private void setViews() {
		
		payvqs_userid.setText(PayFunc.USERNAME);
		paykindsAdapter = new PayKindsAdapter();
		pay_kinds_gridview.setAdapter(paykindsAdapter);
		
		
		
		// Restores the amount from the static index. For example, if an earlier visit left index
		// 2, money becomes 500 and the preview reads "(50000 456币)".
		money = MONEYCOUNT[mPosition_count];
		prvqs.setText("(" + money * 100 + " 456币)");
		setCountPosition(mPosition_count);
		// The focus listener is registered further down, so this call does not move the highlight
		// to tile 5.
		pay_other_edittext.requestFocus();
		for (int i = 0; i < tvs.size(); i++) {
			if (i == 5) {
				tvs.get(i).setText("其他");
			}else {
				tvs.get(i).setText(MONEYCOUNT[i] + "元");
			}
			// A final copy of the index is needed for the click listener to capture.
			final int j = i;
			tvs.get(i).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setCountPosition(j );
					money = (MONEYCOUNT[j ]);
					// Setting the text fires onTextChanged, which recomputes both previews from
					// this amount.
					pay_other_edittext.setText(money + "");
					
				}
			});
		}
		pay_other_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!OtherUtils.isEmpty(s)) {
					money = Integer.valueOf(s.toString());
				}else {
					money = 0;
				}
				// Caps the amount. Typing 2500 sets money to 2000 and rewrites the text; that
				// rewrite calls onTextChanged once more with 2000, which passes the check, so the
				// update does not repeat.
				if (money > 2000) {
					money = 2000;
					pay_other_edittext.setText(money + "");
				}
				// Coin preview is money × 100; for example, 30 shows "(3000 456币)".
				prvqs.setText("(" + money * 100 + " 456币)");
				fianlamount_tv.setText(money + "");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		pay_other_edittext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping or focusing the input only moves the highlight to tile 5. money keeps
				// whatever value the text already holds.
				setCountPosition(5);
			}
		});
		pay_other_edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setCountPosition(5);
				}
			}
		});
		pay_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// The indices are reset so the next opening starts on the first amount and the
				// first channel.
				mPosition_count = 0;
				mPosition_kinds = 0;
			}
		});
		pay_kinds_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mPosition_kinds = position;
				// The grid is redrawn so the check mark moves to the newly chosen channel.
				paykindsAdapter.notifyDataSetChanged();
			}
		});
		pay_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		usercenter_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QQkefuUtils.startQQ(PayVqsActivity.this);

			}
		});
	}
	/**
	 * Clears every tile, then highlights one. The position must be between 0 and 5, since tvs
	 * holds six tiles.
	 */
	private void setCountPosition(int position) {
		setBackgroundsGrey();
		tvs.get(position ).setBackgroundColor(Color.rgb(76, 174, 249));
		mPosition_count = position;
	}
	private void setBackgroundsGrey() {
		
		for (int i = 0; i < tvs.size(); i++) {
			tvs.get(i).setBackgroundColor(Color.rgb(210, 210, 210));
		}
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Fixed to two entries, matching the two channel cases handled in pay(): 0 is Alipay and 1 is
	 * WeChat.
	 */
	class PayKindsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 2;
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
			View v = View.inflate(PayVqsActivity.this, ViewUtils.getIdByName(PayVqsActivity.this,"layout", "vqs_pay_item_layout"), null);
			ImageView image = (ImageView) ViewUtils.find(v, "id", "image");
			ImageView xuanzhong = (ImageView) ViewUtils.find(v, "id", "xuanzhong");
			TextView name_h = (TextView) ViewUtils.find(v, "id", "name_h");
			TextView name_v = (TextView) ViewUtils.find(v, "id", "name_v");
			// Only the row at the static channel index shows the check mark.
			if (position == mPosition_kinds) {
				xuanzhong.setVisibility(View.VISIBLE);
			}else {
				xuanzhong.setVisibility(View.INVISIBLE);
			}
			if(orientation == 0){
				name_h.setVisibility(View.VISIBLE);
				name_v.setVisibility(View.GONE);
			}else{
				name_v.setVisibility(View.VISIBLE);
				name_h.setVisibility(View.GONE);
			}
			switch (position) {
			case 0:
				name_h.setText("支付宝");
				name_v.setText("支付宝");
				image.setImageDrawable(getResources().getDrawable(ViewUtils.getIdByName(PayVqsActivity.this,"drawable", "zhifubao_vqs")));
				break;
			case 1:
				name_h.setText("微信");
				name_v.setText("微信");
				image.setImageDrawable(getResources().getDrawable(ViewUtils.getIdByName(PayVqsActivity.this,"drawable", "weixin_vqs")));
				break;
			default:
				break;
			}
			return v;
		}
		
	}
	@Override
	public void onBackPressed() {
		mPosition_count = 0;
		mPosition_kinds = 0;
		super.onBackPressed();
	}
	
	/**
	 * 充值
	 * 
	 */
	private void pay(){
		
		// Channel 0 sends payChannelType "12" and channel 1 sends "13", both with pay_style "2".
		// The amount is money × 100 as a string; for example, 50 becomes "5000".
		switch (mPosition_kinds) {
		case 0:
			PayFunc.goToPay(this,mhtOrderName, money * 100 + "", "12", consumerId,consumerName,paygameorder,"2",customparameter);
			break;
		case 1:
			PayFunc.goToPay(this,mhtOrderName, money * 100 + "", "13", consumerId,consumerName,paygameorder,"2",customparameter);
			break;
		default:
			break;
		}



	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data, the method returns without finishing the screen or notifying the
		// listener.
		if (data == null) {
			return;
		}
		String respCode = data.getExtras().getString("respCode");
		String errorCode = data.getExtras().getString("errorCode");
        String respMsg = data.getExtras().getString("respMsg");
        StringBuilder temp = new StringBuilder();
        // "00" is reported as success and sets result code 123, "02" as cancel, and "01" or "03"
        // as failure with the error code and message in the toast. Any other code leaves the toast
        // text empty.
        if (respCode.equals("00")) {
        	temp.append("交易状态:成功");
			VqsManager.payListener.PaySuccess("success");
			setResult(123);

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
		// The screen closes whatever respCode arrived.
		finish();
		Toast.makeText(this, temp.toString(), Toast.LENGTH_SHORT).show();
		super.onActivityResult(requestCode, resultCode, data);
	}
}

package happy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.view.TitleBar;

/**
 * The recharge screen, opened with the extras payfor (0 coins, 1 VIP), vip_new (1 VIP) and
 * masterid (the room's master). It shows what is to be paid. The payment service is not part of
 * this app: pay() stands in for it and always answers unpaid, so no coins or VIP are ever granted.
 */
public class NewRechargeActivity extends Activity implements View.OnClickListener {

	private boolean vip;
	private TextView infoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		Bundle extras = getIntent().getExtras();
		vip = extras != null && (extras.getInt("payfor", 0) == 1 || extras.getInt("vip_new", 0) == 1);
		Object master = extras != null ? extras.get("masterid") : null;

		TitleBar title = new TitleBar((RelativeLayout) findViewById(R.id.title_bar_container), vip ? "开通VIP" : "充值", true);
		title.getButton().setText("");
		title.getButton().setBackgroundResource(R.drawable.btn_new_back);
		title.getButton().setOnClickListener(this);

		infoText = (TextView) findViewById(R.id.recharge_info);
		infoText.setText("账号：" + AppStatus.defaultSettings.getAccount() + "\n项目：" + (vip ? "VIP会员" : "金币充值")
				+ (master != null ? "\n房间：" + master : ""));
		Button payButton = (Button) findViewById(R.id.recharge_pay);
		payButton.setOnClickListener(this);
	}

	/** Stand-in for the payment service: always unpaid. */
	private boolean pay(boolean vip) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recharge_pay) {
			if (!pay(vip)) {
				Toast.makeText(this, "支付未完成，未到账", Toast.LENGTH_SHORT).show();
			}
		} else {
			finish();
		}
	}
}

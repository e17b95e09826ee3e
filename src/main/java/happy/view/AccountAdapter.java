package happy.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import happy.model.Account;

import java.util.List;

/**
 * The accounts saved on this device (Account), one user name a row; a row's item is its Account.
 */
public class AccountAdapter extends BaseAdapter {

	private final Context context;
	private final List<Account> accounts;

	public AccountAdapter(Context context, List accounts, boolean editable, Handler handler) {
		this.context = context;
		this.accounts = accounts;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setText(accounts.get(position).account);
		return row;
	}
}

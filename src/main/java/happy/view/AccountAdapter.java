package happy.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.model.Account;

import java.util.List;

/**
 * The accounts saved on this device (Account), one user name a row; a row's item is its Account.
 * In edit mode each row has a delete button that removes the account from the login table.
 */
public class AccountAdapter extends ItemListAdapter<Account> {

	private boolean editable;

	public AccountAdapter(Context context, List accounts, boolean editable, Handler handler) {
		super(context, accounts);
		this.editable = editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		notifyDataSetChanged();
	}

	public List<Account> getAccounts() {
		return items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		TextView name = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		name.setPadding(pad, pad, pad, pad);
		name.setText(items.get(position).account);
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (editable) {
			Button delete = new Button(context);
			delete.setText("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Account account = items.remove(position);
					ChatDatabase db = new ChatDatabase(context);
					synchronized (AppStatus.lock) {
						db.open();
						db.deleteLogin(account.userId);
						db.close();
					}
					notifyDataSetChanged();
				}
			});
			row.addView(delete);
		}
		return row;
	}
}

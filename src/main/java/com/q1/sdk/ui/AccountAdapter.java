/*
 * Adapts a list of saved account histories for a list view, showing each entry's account text next
 * to a delete control. Rows are inflated from a layout looked up by name and reused through a
 * ViewHolder kept in the view's tag. Pressing delete removes the account from the history store
 * and from the backing list, refreshes the list, then tells the optional OnAccountRemovedListener
 * which entry went.
 */
package com.q1.sdk.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.database.dao.AccountHistoryDao;
import com.q1.sdk.internal.database.bean.AccountHistory;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, so a removal here also changes the caller's list; null is
     * treated as an empty list.
     */
    private List<AccountHistory> accounts;
    private OnAccountRemovedListener removeListener;

    public AccountAdapter(List<AccountHistory> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public AccountHistory getItem(final int position) {
        return accounts == null ? null : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(SdkContext.getInstance().getContext());
            convertView = inflater.inflate(ResourceUtil.getLayoutId("q1_item_account"), parent, false);
            viewHolder.labelView = convertView.findViewById(ResourceUtil.getViewId("q1_account_label"));
            viewHolder.deleteButton
                    = convertView.findViewById(ResourceUtil.getViewId("q1_account_delete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final AccountHistory account = getItem(position);
        if (account != null) {
            viewHolder.labelView.setText(account.getAccount());
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored history and the in-memory list are both updated before the
                    // listener runs, so it sees the entry already gone.
                    AccountHistoryDao.getInstance().deleteByAccount(account.getAccount());
                    accounts.remove(position);
                    notifyDataSetChanged();
                    if (removeListener != null) {
                        removeListener.onAccountRemoved(account);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnAccountRemovedListener(OnAccountRemovedListener removeListener) {
        this.removeListener = removeListener;
    }

    public interface OnAccountRemovedListener {
        void onAccountRemoved(AccountHistory history);
    }

    static class ViewHolder {
        TextView labelView;
        View deleteButton;
    }
}

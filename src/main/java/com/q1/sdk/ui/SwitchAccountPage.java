/*
 * Builds the account-and-password login page. bindViews looks up the two inputs and fills the
 * history list from AccountHistoryDao. It then prefills the fields from the first saved entry, so
 * the page opens ready to submit. Tapping a row copies that entry into the fields through fill.
 * The login button runs submitLogin, which checks both fields and sends them with
 * HttpRequest.login. The register button opens the notice dialog instead.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.DialogDismissResponse;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.database.dao.AccountHistoryDao;
import com.q1.sdk.internal.database.bean.AccountHistory;
import com.q1.sdk.network.response.HttpRequest;

import java.util.List;

/**
 * Account and password login. The saved accounts are listed; tapping one fills the fields, and
 * its delete button forgets it.
 */
class SwitchAccountPage extends BasePage {
    /**
     * Set in bindViews; fill and submitLogin both read these fields, so bindViews must run first.
     */
    private EditText accountInput;
    private Q1PasswordInput passwordInput;

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_switch_account");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_title_switch_account");
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        accountInput = findViewByName("q1switch_account");
        passwordInput = findViewByName("q1switch_pwd");
        ListView historyList = findViewByName("q1switch_history");
        // This one list backs both the adapter and the prefill below. It is loaded once per bind,
        // so entries saved later appear only when the page is bound again.
        final List<AccountHistory> accounts = AccountHistoryDao.getInstance().findAll();
        final AccountAdapter adapter = new AccountAdapter(accounts);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fill(adapter.getItem(position));
            }
        });
        // Prefill only when something is saved, since get(0) on an empty list would throw.
        if (!accounts.isEmpty())
            fill(accounts.get(0));
        setOnClickByName("q1switch_login", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin();
            }
        });
        setOnClickByName("q1switch_register", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showNoticeDialog(false);
            }
        });
    }

    private void fill(AccountHistory history) {
        accountInput.setText(history.getAccount());
        passwordInput.setText(history.getPassword());
    }

    private void submitLogin() {
        // The account is trimmed, so a name of only spaces counts as empty. The password is taken
        // exactly as typed, spaces included.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_UserInfo_Edit"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        // Reached only when both fields are non-empty; an empty field instead stops earlier with
        // its own tip. The page's pending request goes along with the login.
        HttpRequest.login(account, password, new DialogDismissResponse(), getPendingRequest(), true);
    }
}

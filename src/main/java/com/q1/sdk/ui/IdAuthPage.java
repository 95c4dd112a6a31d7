/*
 * Collects a name and an id number, checks them locally and submits them for real-name
 * authentication. On success it shows a toast, then returns to the user center when it came from
 * there, or closes every dialog otherwise. The back button shows only in the first case.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

/**
 * Real-name authentication with a name and an id number. Opened from the user center it goes
 * back there when done.
 */
class IdAuthPage extends BasePage {
    private final boolean fromUserCenter;
    private EditText nameInput;
    private EditText idInput;

    IdAuthPage(boolean fromUserCenter) {
        this.fromUserCenter = fromUserCenter;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_id_auth");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_title_id_auth");
    }

    @Override
    public boolean isBackVisible() {
        return fromUserCenter;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        nameInput = findViewByName("q1idauth_name");
        idInput = findViewByName("q1idauth_id");
        setOnClickByName("q1idauth_confirm", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // Values are read only on tap, from the fields bound in bindViews, and trimmed so input of
        // only spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AccountUtil.showTip(ResourceUtil.getStringId("q1_Tips_id_name_empty"));
            return;
        }
        // Only the length is checked: a 14-character number is refused, while any 15 or 18
        // characters pass on to the server.
        if (idNumber.length() < 15) {
            AccountUtil.showTip(ResourceUtil.getStringId("q1_Tips_id_card_number_check"));
            return;
        }
        // The third argument is always false on this page.
        HttpRequest.idAuth(name, idNumber, false, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The default handling runs before the toast and the navigation.
                super.onSuccess(json);
                Toast.makeText(SdkContext.getInstance().getContext(),
                        ResourceUtil.getStringId("q1_binding_id_card_true"), Toast.LENGTH_SHORT).show();
                if (fromUserCenter) {
                    DialogManager.popDialog();
                } else {
                    DialogManager.dismissAll();
                }
            }
        }, getPendingRequest());
    }
}

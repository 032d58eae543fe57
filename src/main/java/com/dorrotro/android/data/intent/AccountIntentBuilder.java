package com.dorrotro.android.data.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Builds an intent that names an account, for a given activity or, without one, as a result.
 */
public class AccountIntentBuilder {

    public static final String EXTRA_ACCOUNT = "com.dorrotro.android.data.intent.ACCOUNT";

    private final Context context;
    private final Class<?> cls;
    private String account;

    public AccountIntentBuilder(Context context, Class<?> cls) {
        this.context = context;
        this.cls = cls;
    }

    public AccountIntentBuilder setAccount(String account) {
        this.account = account;
        return this;
    }

    public Intent build() {
        Intent intent = context == null ? new Intent() : new Intent(context, cls);
        return intent.putExtra(EXTRA_ACCOUNT, account);
    }
}

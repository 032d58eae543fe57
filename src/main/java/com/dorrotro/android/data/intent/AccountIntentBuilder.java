/*
 * Builds a bare Intent that carries one account JID under EXTRA_ACCOUNT; setAccount is chained
 * before build.
 */
package com.dorrotro.android.data.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Builds an intent that names an account, as a result.
 */
public class AccountIntentBuilder {

    public static final String EXTRA_ACCOUNT = "com.dorrotro.android.data.intent.ACCOUNT";

    private String account;

    public AccountIntentBuilder(Context context, Class<?> cls) {
    }

    public AccountIntentBuilder setAccount(String account) {
        this.account = account;
        return this;
    }

    public Intent build() {
        // If setAccount was not called, the extra is put with a null value.
        return new Intent().putExtra(EXTRA_ACCOUNT, account);
    }
}

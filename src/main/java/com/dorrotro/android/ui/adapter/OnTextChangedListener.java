package com.dorrotro.android.ui.adapter;

/**
 * A listener Campo keeps (addOnTextChangedListener); Campo never calls it, so it has no members.
 */
public interface OnTextChangedListener {
}

/*
 * Does nothing on click; it clears any item listener left on a recycled row's empty right half.
 */
package cn.jalranix.sdk.adapter;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final ItemPairAdapter adapter;

    EmptyClickListener(ItemPairAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

    }

}

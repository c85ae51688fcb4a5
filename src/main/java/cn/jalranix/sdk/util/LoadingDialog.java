/*
 * Progress dialog that shows the SDK's loading layout in the ttg_load style and tints its spinner
 * with the ttg_progressBar color.
 */
package cn.jalranix.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import cn.jalranix.sdk.R;

public class LoadingDialog extends ProgressDialog {
	private ProgressBar progressBar;
	private Context context;

	public LoadingDialog(Context context, String str) {
		super(context, R.style.ttg_load);
		this.context = context;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ttg_loading);
		View loadingLayout = findViewById(R.id.ttg_ly_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.ttg_prog_bar);
		// Uses the context passed to the constructor for the color; SRC_IN keeps the indeterminate
		// drawable's shape and replaces its color.
		progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.ttg_progressBar), PorterDuff.Mode.SRC_IN);
	}
	@Override
	public void show() {
		super.show();
	}
}

/*
 * Base class for activities with a footer. It passes itself to addActivity after base setup and to
 * removeActivity during teardown, so the two calls pair over the lifecycle. It also gives
 * subclasses one helper that opens GoTaobaoActivity for a list item.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.j.guang.entity.HomeListItemEntity;

/**
 * 带有底部的activity的基类
 */
public abstract class BaseFooterActivity extends BaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        removeActivity(this);
	}


    /**
     * Always sends the item's detailId and the caller's actionFrom tag. Session data is added only
     * when infoClass equals "ListProductItem"; the literal-first equals also handles a null
     * infoClass. itemEntity itself must be non-null.
     */
    protected void startGoTaobao(HomeListItemEntity itemEntity,String actionFrom) {

        Intent intent = new Intent(this,GoTaobaoActivity.class);

        intent.putExtra("detail-intent",itemEntity.detailId);
        if("ListProductItem".equals(itemEntity.infoClass)){
            intent.putExtra("detail-intent-session",itemEntity.sessionData);
        }
        intent.putExtra("detail-action-from",actionFrom);

        startActivity(intent);
    }


}

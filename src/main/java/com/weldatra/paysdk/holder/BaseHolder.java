/*
 * Abstract list-item holder: the constructor builds the item view once and tags it with this
 * holder, then setData stores each data item and redraws the view.
 */
package com.weldatra.paysdk.holder;

import android.app.Activity;
import android.view.View;

public abstract class BaseHolder<Data> {
	protected View contentView;
	protected Data data;

	public BaseHolder() {
		// initView runs inside the base constructor, before any subclass field initialisers, so
		// implementations must not depend on them.
		contentView = initView();
		contentView.setTag(this);
	}

	public void setData(Data data, int position, Activity context) {
		this.data = data;
		//刷新数据
		refreshView(data, position, context);
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * 创建条目视图
	 */
	protected abstract View initView();

	protected abstract void refreshView(Data data, int position, Activity context);
}

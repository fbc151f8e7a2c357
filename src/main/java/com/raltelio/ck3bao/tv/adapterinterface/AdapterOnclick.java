package com.raltelio.ck3bao.tv.adapterinterface;

/**
 * Callbacks a list adapter can raise to its host for a row position: two kinds of removal, a
 * checked-state change, moving up or down, and a signal that a data refresh has finished.
 */
public interface AdapterOnclick {
	public abstract void onSelectRemove(int position);
	public abstract void onNoSelectRemove(int position);
	public abstract void notifyDataSetChangedOver();
	public abstract void onCheckClick(int position, boolean isChecked);
	public abstract void onUpClick(int position);
	public abstract void onDownClick(int position);
}

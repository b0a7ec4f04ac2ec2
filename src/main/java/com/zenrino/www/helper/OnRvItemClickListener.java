/*
 * Generic callback for a tap on a list item, passing the item's data and its position.
 */
package com.zenrino.www.helper;

public interface OnRvItemClickListener<T> {
	void onItemClick(T data, int position);
}

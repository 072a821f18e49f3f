/*
 * Four display actions that the gesture commands call without knowing which screen implements
 * them.
 */
package com.veldetro.andriod.daily.media;

/**
 * 操作显示界面的接口
 */
public interface DisplayEngine {

	void next();

	void prev();
	
	void uncomonword();
	
	void navigator();
}

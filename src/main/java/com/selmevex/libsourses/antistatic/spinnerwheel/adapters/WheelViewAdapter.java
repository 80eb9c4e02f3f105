package com.selmevex.libsourses.antistatic.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Интерфейс адаптера
 */
public interface WheelViewAdapter {
	/**
	 * Получаем количество элементов.
	 * 
	 * @return количество элементов
	 */
	public int getItemsCount();

	/**
	 * Получаем View для элемента.
	 * 
	 * @param index
	 *            номер элемента
	 * @param cachedView
	 *            старая view для переиспользования
	 * @param parent
	 *            родитель
	 * @return View элемента
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Получаем View пустого элемента. Может быть использован как этикетка
	 * элемента спиннера
	 * 
	 * @param cachedView
	 *            старая view для переиспользования
	 * @param parent
	 *            родитель
	 * @return View пустого элемента
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Регистрация DataSetObserver
	 * 
	 * @param observer
	 *            DataSetObserver
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Снятие регистрации DataSetObserver
	 * 
	 * @param observer
	 *            DataSetObserver
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}

// Stands in for bigkoo Android-PickerView's WheelAdapter (com.bigkoo.pickerview.adapter.WheelAdapter): the items of a WheelView.
package com.bigkoo.pickerview.adapter

interface WheelAdapter<T> {
    val itemsCount: Int
    fun getItem(index: Int): T
    fun indexOf(o: T): Int
}

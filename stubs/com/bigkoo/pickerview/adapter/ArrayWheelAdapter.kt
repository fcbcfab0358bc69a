// Stands in for bigkoo Android-PickerView's ArrayWheelAdapter (com.bigkoo.pickerview.adapter.ArrayWheelAdapter): a list of items.
package com.bigkoo.pickerview.adapter

open class ArrayWheelAdapter<T>(private val list: List<T>) : WheelAdapter<T> {
    override val itemsCount: Int
        get() = list.size

    override fun getItem(index: Int): T = list[index]

    override fun indexOf(o: T): Int = list.indexOf(o)
}

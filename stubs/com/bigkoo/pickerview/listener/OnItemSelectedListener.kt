// Stands in for bigkoo Android-PickerView's OnItemSelectedListener (com.bigkoo.pickerview.listener.OnItemSelectedListener).
package com.bigkoo.pickerview.listener

interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}

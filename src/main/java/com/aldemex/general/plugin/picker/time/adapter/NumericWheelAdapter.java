/*
 * Wheel adapter over a fixed int array, built either from an inclusive min-to-max span or from a
 * given array.
 */
package com.aldemex.general.plugin.picker.time.adapter;

import com.aldemex.general.plugin.wheel.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {

    private int[] valuesRange;

    /**
     * Fills minValue to maxValue inclusive, so (1, 12) gives 1..12 and (5, 4) gives an empty
     * adapter.
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        int length = maxValue - minValue + 1;
        this.valuesRange = new int[length];
        for (int i = 0; i < length; i++) {
            valuesRange[i] = minValue + i;
        }
    }

    /**
     * Keeps the given array itself, which may be non-contiguous or null.
     */
    public NumericWheelAdapter(int[] valuesRange) {
        this.valuesRange = valuesRange;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return valuesRange[index];
        }
        // Out-of-range indices yield 0 instead of throwing.
        return 0;
    }

    @Override
    public int getItemsCount() {
        return valuesRange == null ? 0 : valuesRange.length;
    }

    @Override
    public int indexOf(Object o) {
        if (valuesRange == null || valuesRange.length == 0) {
            return -1;
        }
        try {
            int itemValue = (Integer) o;
            // Offset from the first value, which equals the index only when values are
            // consecutive; values 5..12 and 7 give 2.
            return itemValue - valuesRange[0];
        } catch (Exception e) {
            // A null or non-Integer argument fails the unboxing cast and gives -1.
            return -1;
        }
    }
}

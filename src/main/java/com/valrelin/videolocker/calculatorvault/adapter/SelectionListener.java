package com.valrelin.videolocker.calculatorvault.adapter;

/** Told by the selection adapters how many items are selected after every change. */
public interface SelectionListener {
    void updateSelectedCount(int count);
}

package com.calratix.adoutian.view.base;

/**
 * Receives the year chosen in YearPickerPopView, from 0 to the current year; a non-positive year
 * means all years.
 */
public interface YearPickerDelegate {
    void pickYear(int year);
}

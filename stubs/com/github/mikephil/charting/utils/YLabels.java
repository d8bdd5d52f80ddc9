// Stand-in for MPAndroidChart (not served by a registry): how many Y labels are drawn, and how.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

import java.text.DecimalFormat;

public class YLabels {

    private int labelCount = 6;
    private int textColor = Color.BLACK;
    private ValueFormatter formatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return new DecimalFormat("#.#").format(value);
        }
    };

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public ValueFormatter getFormatter() {
        return formatter;
    }
}

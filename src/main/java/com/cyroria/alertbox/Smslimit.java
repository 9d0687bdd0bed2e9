package com.cyroria.alertbox;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that accepts an edit only when the resulting text parses as an integer between min
 * and max.
 */
public class Smslimit implements InputFilter {

    private int max;
    private int min;

    public Smslimit(int min, int max) {
        this.min=min;
        this.max=max;
    }

    public Smslimit(String min, String max){

        this.min=Integer.parseInt(min);
        this.max=Integer.parseInt(max);

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate value is the text the field will hold: the old text with
            // [dstart, dend) replaced by the new characters. An emptied field is kept.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (result.isEmpty())
                return null;
            int i = Integer.parseInt(result);
            if (isInRange(min, max, i))
                return null;
        } catch (NumberFormatException nfe) {

        }
        // Returning "" rejects the edit; returning null keeps it.
        return "";
    }

    private boolean isInRange(int min, int max, int i) {
        // Bounds may be given in either order; both ends are inclusive.
        return max > min ? i>=min && i<= max :i>=max && i<= min;

    }
}

/*
 * Keeps three parallel arrays indexed alike, filled by addPointer and read back by index or as one
 * string. removeLast and reset only lower the count and leave old entries in the arrays, so an
 * index below size() is needed to read a current entry.
 */
package com.android.inputmethod.latin.input;

import java.util.Arrays;

/**
 * The code points of the word being typed, with the touch point of each.
 */
public class InputPointers {
    private int[] codePoints = new int[16];
    private int[] xCoordinates = new int[16];
    private int[] yCoordinates = new int[16];
    private int size;

    public void addPointer(int codePoint, int x, int y) {
        // When full, all three arrays double together so they keep one length: the seventeenth
        // pointer grows each from 16 to 32.
        if (size == codePoints.length) {
            codePoints = Arrays.copyOf(codePoints, size * 2);
            xCoordinates = Arrays.copyOf(xCoordinates, size * 2);
            yCoordinates = Arrays.copyOf(yCoordinates, size * 2);
        }
        codePoints[size] = codePoint;
        xCoordinates[size] = x;
        yCoordinates[size] = y;
        size++;
    }

    public void removeLast() {
        if (size > 0) {
            size--;
        }
    }

    public void reset() {
        size = 0;
    }

    public int size() {
        return size;
    }

    public int getCodePoint(int index) {
        return codePoints[index];
    }

    public int getX(int index) {
        return xCoordinates[index];
    }

    public int getY(int index) {
        return yCoordinates[index];
    }

    public String getTypedWord() {
        // Each int is taken as a code point, so a supplementary character stays one entry; the
        // String(int[], int, int) constructor throws on an invalid code point.
        return new String(codePoints, 0, size);
    }
}

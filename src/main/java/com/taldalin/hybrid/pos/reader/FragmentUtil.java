package com.taldalin.hybrid.pos.reader;

import java.util.ArrayList;

public class FragmentUtil {
    /**
     * The byte runs where hexToWrite differs from hexOnCard (bytes past the end of hexOnCard
     * differ), so that only changed bytes are written.
     */
    public static ArrayList<Fragment> FindFragment(String hexToWrite, String hexOnCard) {
        ArrayList<Fragment> list = new ArrayList<>();
        int n = hexToWrite.length() / 2;
        int start = -1;
        for (int i = 0; i <= n; i++) {
            boolean differs = i < n && (hexOnCard.length() < i * 2 + 2
                    || !hexToWrite.substring(i * 2, i * 2 + 2).equalsIgnoreCase(hexOnCard.substring(i * 2, i * 2 + 2)));
            if (differs && start < 0) {
                start = i;
            } else if (!differs && start >= 0) {
                list.add(new Fragment(start, i - start, hexToWrite.substring(start * 2, i * 2)));
                start = -1;
            }
        }
        return list;
    }
}

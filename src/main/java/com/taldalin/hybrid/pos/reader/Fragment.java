package com.taldalin.hybrid.pos.reader;

/** A run of bytes to write: byte offset, byte length and the hex of the new bytes. */
public class Fragment {
    public int offset;
    public int length;
    public String hexString;

    public Fragment(int offset, int length, String hexString) {
        this.offset = offset;
        this.length = length;
        this.hexString = hexString;
    }
}

package com.taldalin.hybrid.pos.plugin;

/** A sale for the ChangAn CPU card plugin to write. */
public class WriCard {
    public int amount;
    public int buyCount;
    public String cardNum;
    public int cardType;
    public String serverIP;
    public String wriParm;
}

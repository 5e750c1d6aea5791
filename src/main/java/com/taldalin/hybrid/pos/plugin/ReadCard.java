package com.taldalin.hybrid.pos.plugin;

/** What the ChangAn CPU card plugin reads from a card. */
public class ReadCard {
    public String cardNum;
    public int buyCount;
    public int remainAmount;
    public int cardType;
}

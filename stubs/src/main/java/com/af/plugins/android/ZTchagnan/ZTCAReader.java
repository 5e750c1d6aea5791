/* Stand-in for the ChangAn CPU card plugin (ZT and Centerm terminals), which is not here: works on the simulated card. */
package com.af.plugins.android.ZTchagnan;

import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.SmartCardReader;
import com.taldalin.hybrid.pos.plugin.ReadCard;
import com.taldalin.hybrid.pos.plugin.WriCard;
import com.taldalin.hybrid.pos.reader.SimCard;

import java.util.Arrays;

/**
 * Reads and writes a ChangAn CPU card (SimCard type 9): card number at bytes 16-23 (hex), remaining
 * amount at 24-27, buy count at 28-29 and card type at 30. writeCard answers 0 when written, 0x05
 * for another card's sale, 0x07 when amount remains on the card, 0x11 with no such card.
 */
public class ZTCAReader {
    public SmartCardReader icReader;
    public ContactlessCardReader rfReader;
    public int defaultReaderNo;

    public int readCard(ReadCard rc) {
        SimCard card = SimCard.only();
        if (card == null || card.type != 9) {
            return 0x11;
        }
        rc.cardNum = hex(card.data, 16, 8);
        rc.remainAmount = Integer.parseInt(hex(card.data, 24, 4), 16);
        rc.buyCount = Integer.parseInt(hex(card.data, 28, 2), 16);
        rc.cardType = card.data[30];
        return 0;
    }

    public int writeCard(ReadCard rc, WriCard wc) {
        if (readCard(rc) != 0) {
            return 0x11;
        }
        if (!rc.cardNum.equalsIgnoreCase(wc.cardNum)) {
            return 0x05;
        }
        if (rc.remainAmount > 0) {
            return 0x07;
        }
        byte[] d = SimCard.only().data;
        for (int i = 0; i < 4; i++) {
            d[24 + i] = (byte) (wc.amount >> (24 - 8 * i));
        }
        d[28] = (byte) (wc.buyCount >> 8);
        d[29] = (byte) wc.buyCount;
        return readCard(rc);
    }

    private static String hex(byte[] b, int from, int n) {
        return SimCard.hex(Arrays.copyOfRange(b, from, from + n));
    }
}

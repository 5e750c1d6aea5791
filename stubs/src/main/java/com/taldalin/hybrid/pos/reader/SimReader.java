/* Stand-in: the card reader of a terminal, working on the simulated card (SimCard) in place of the hardware. */
package com.taldalin.hybrid.pos.reader;

/**
 * A reader over the simulated card. getNvlChip answers null with no card, chipName -2 with two.
 * A read with a password set (Chip.secret) fails when it is not the card's first password.
 */
public class SimReader implements ICardReader {
    @Override
    public boolean hasCard() {
        return !SimCard.FIELD.isEmpty();
    }

    @Override
    public Chip getNvlChip() {
        if (SimCard.FIELD.isEmpty()) {
            return null;
        }
        Chip chip = new Chip();
        chip.chipName = SimCard.only() == null ? -2 : SimCard.only().type;
        return chip;
    }

    @Override
    public boolean openDevice(Chip chip) {
        return true;
    }

    @Override
    public boolean read(Chip chip) {
        SimCard card = SimCard.only();
        if (card == null || card.type != chip.chipName) {
            return false;
        }
        if (chip.secret != null && chip.zones() == null && card.passwords.length > 0
                && !card.passwords[0].equalsIgnoreCase(chip.secret)) {
            return false;
        }
        chip.buf = card.data.clone();
        return true;
    }

    @Override
    public boolean closeDevice(Chip chip) {
        return true;
    }

    @Override
    public boolean write(Chip chip, int area, int offset, int length, byte[] data, byte[] pwd) {
        SimCard card = SimCard.only();
        return card != null && card.write(area, offset, data, pwd);
    }

    @Override
    public boolean verifyPwd(Chip chip, int area, byte[] pwd) {
        SimCard card = SimCard.only();
        return card != null && card.checkPwd(area, pwd);
    }

    @Override
    public boolean changePwd(Chip chip, int area, byte[] oldPwd, byte[] newPwd) {
        SimCard card = SimCard.only();
        return card != null && card.changePwd(area, newPwd);
    }
}

package com.taldalin.hybrid.pos.reader;

/**
 * A card reader driver, named by the config's "reader" key. CardAgent finds the chip, reads it into
 * Chip.buf, and writes it area by area (area, byte offset, length) with an optional password.
 */
public interface ICardReader {
    boolean hasCard();

    Chip getNvlChip();

    boolean openDevice(Chip chip);

    boolean read(Chip chip);

    boolean closeDevice(Chip chip);

    boolean write(Chip chip, int area, int offset, int length, byte[] data, byte[] pwd);

    boolean verifyPwd(Chip chip, int area, byte[] pwd);

    boolean changePwd(Chip chip, int area, byte[] oldPwd, byte[] newPwd);
}

/*
 * Derives a six-digit code by encrypting one 16-byte block under a key taken from a 32-character
 * seed, using the AES-128 key schedule and round structure. The block is built from a start date
 * and a sequence number. Argument checks raise TokenException first. The date is parsed in GMT+8,
 * and its fields enter the block through CipherCore.toBcdByte. Key expansion and the rounds work
 * on static CipherCore arrays, so each call overwrites them and calls must not overlap. Each of
 * the first six cipher bytes, reduced mod 10, gives one digit.
 */
package app.token;

import app.util.CodeUtils;
import app.token.error.TokenException;
import app.token.cipher.CipherCore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SecureTokenGenerator {
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT+8:00");

    public static String generate(long sequence, final String seed, String startDate)
            throws TokenException {
        // ​如果sequence为0;应该返回明文异常
        if (sequence == 0) {
            throw new TokenException("序列号为空！");
        }
        if (CodeUtils.isBlank(seed)) {
            throw new TokenException("种子为空！");
        }
        if (seed.length() != 32) {
            throw new TokenException("种子长度错误");
        }

        if (CodeUtils.isBlank(startDate)) {
            throw new TokenException("时间为空！");
        }

        byte[] defaultSeed = CipherCore.toBytes(seed);

        byte[] data = new byte[16];
        // calendar设置时区（GMT+8：00）
        Calendar cal = Calendar.getInstance(TIME_ZONE);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The parser and the calendar share one zone, so the fields read back match the wall-clock
        // values written in startDate.
        date.setTimeZone(TIME_ZONE);

        try {
            cal.setTime(date.parse(startDate));
        } catch (ParseException e) {
            throw new TokenException("时间格式错误！", e);
        }

        // Date fields, fixed bytes and the six low bytes of sequence are interleaved in a fixed
        // order. Bits above 47 of sequence are dropped.
        data[0] = CipherCore.toBcdByte(cal.get(Calendar.HOUR_OF_DAY));
        data[1] = CipherCore.toBcdByte(cal.get(Calendar.MONTH) + 1);
        data[2] = -0x56;
        data[3] = CipherCore.toBcdByte(cal.get(Calendar.MINUTE));

        // For sequence 0x0102030405 the bytes are data[5]=0x05, data[4]=0x04, data[11]=0x03,
        // data[14]=0x02, data[8]=0x01 and data[10]=0x00.
        data[4] = (byte) ((sequence >>> 8) & 0xFF); // 序列号
        data[5] = (byte) (sequence & 0xFF); // 序列号
        data[6] = 0x20;
        data[7] = CipherCore.toBcdByte(cal.get(Calendar.YEAR) % 100);
        data[8] = (byte) ((sequence >>> 32) & 0xFF); // 序列号
        data[9] = CipherCore.toBcdByte(cal.get(Calendar.DAY_OF_MONTH));
        data[10] = (byte) ((sequence >>> 40) & 0xFF); // 序列号
        data[11] = (byte) ((sequence >>> 16) & 0xFF);
        data[12] = 0x00; // 固定标志位
        data[13] = 0x00; // 固定标志位
        data[14] = (byte) ((sequence >>> 24) & 0xFF); // 序列号
        data[15] = -0x56; // 固定标志位

        // 计算
        for (int i = 0; i < CipherCore.input.length; i++) {
            // Masking turns sign-extended negative bytes into 0..255 before key expansion.
            CipherCore.input[i] = defaultSeed[i] & 0xFF;
        }

        for (int i = 0; i < CipherCore.roundKeys.length; i++) {
            CipherCore.roundKeys[i] = 0;
        }

        // The first 16 round-key bytes are the key itself.
        for (int i = 0; i < 16; i++) {
            CipherCore.roundKeys[i] = CipherCore.input[i];
        }

        // Word i is the word four positions back XOR the previous word, and every fourth word is
        // first rotated, substituted and XORed with a round constant. For example, i=4 reads bytes
        // 12..15, transforms them, and XORs them with bytes 0..3 into bytes 16..19.
        for (int i = 4; i < 44; i++) {
            CipherCore.word[0] = CipherCore.roundKeys[(i - 1) * 4];
            CipherCore.word[1] = CipherCore.roundKeys[(i - 1) * 4 + 1];
            CipherCore.word[2] = CipherCore.roundKeys[(i - 1) * 4 + 2];
            CipherCore.word[3] = CipherCore.roundKeys[(i - 1) * 4 + 3];

            if (i % 4 == 0) {
                CipherCore.rotWord[0] = CipherCore.word[1];
                CipherCore.rotWord[1] = CipherCore.word[2];
                CipherCore.rotWord[2] = CipherCore.word[3];
                CipherCore.rotWord[3] = CipherCore.word[0];

                // The nibble split and & 0xff recombine to the byte itself, so this indexes sbox
                // directly by the rotated byte.
                CipherCore.subWord[0] = CipherCore.sbox[(CipherCore.rotWord[0] >>> 4) * 16
                        + (CipherCore.rotWord[0] & 0x0f) & 0xff];
                CipherCore.subWord[1] = CipherCore.sbox[(CipherCore.rotWord[1] >>> 4) * 16
                        + (CipherCore.rotWord[1] & 0x0f) & 0xff];
                CipherCore.subWord[2] = CipherCore.sbox[(CipherCore.rotWord[2] >>> 4) * 16
                        + (CipherCore.rotWord[2] & 0x0f) & 0xff];
                CipherCore.subWord[3] = CipherCore.sbox[(CipherCore.rotWord[3] >>> 4) * 16
                        + (CipherCore.rotWord[3] & 0x0f) & 0xff];
                System.arraycopy(CipherCore.subWord, 0, CipherCore.word, 0, 4);

                // roundConstants holds four entries per word index, so i=8 uses entries 8 to 11.
                CipherCore.word[0] = CipherCore.word[0] ^ CipherCore.roundConstants[i / 4 * 4];
                CipherCore.word[1] = CipherCore.word[1]
                        ^ CipherCore.roundConstants[i / 4 * 4 + 1];
                CipherCore.word[2] = CipherCore.word[2]
                        ^ CipherCore.roundConstants[i / 4 * 4 + 2];
                CipherCore.word[3] = CipherCore.word[3]
                        ^ CipherCore.roundConstants[i / 4 * 4 + 3];
            }

            CipherCore.roundKeys[i * 4] = (CipherCore.roundKeys[(i - 4) * 4]
                    ^ CipherCore.word[0]) & 0xff;
            CipherCore.roundKeys[i * 4 + 1] = (CipherCore.roundKeys[(i - 4) * 4 + 1]
                    ^ CipherCore.word[1]) & 0xff;
            CipherCore.roundKeys[i * 4 + 2] = (CipherCore.roundKeys[(i - 4) * 4 + 2]
                    ^ CipherCore.word[2]) & 0xff;
            CipherCore.roundKeys[i * 4 + 3] = (CipherCore.roundKeys[(i - 4) * 4 + 3]
                    ^ CipherCore.word[3]) & 0xff;
        }

        int[] plainText = new int[16];
        for (int i = 0; i < 16; i++) {
            plainText[i] = data[i] & 0xff;
        }

        for (int i = 0; i < 16; i++) {
            // Byte i goes to row i%4, column i/4 of the row-major state; byte 1, for example,
            // lands at state[4]. The same mapping reads the result back below.
            CipherCore.state[i % 4 * 4 + i / 4] = plainText[i];
        }

        // The key is added once before the first round.
        CipherCore.addRoundKey(0);

        for (int round = 1; round <= CipherCore.Nr; round++) {
            CipherCore.subBytes();
            CipherCore.shiftRows();

            if (round < CipherCore.Nr) {// 最后一次不进行列混合
                int[] tmpState = new int[16];
                // Each column is multiplied by the fixed 2 3 1 1 circulant matrix. A copy is
                // needed because every output byte depends on all four original bytes of its
                // column.
                System.arraycopy(CipherCore.state, 0, tmpState, 0, 16);

                for (int i = 0; i < 4; i++) {
                    CipherCore.state[0 * 4 + i] = (CipherCore
                            .gmul2(tmpState[0 * 4 + i])
                            ^ CipherCore.gmul3(tmpState[1 * 4 + i]) ^ tmpState[2 * 4 + i]
                            ^ tmpState[3 * 4 + i]) & 0xff;
                    CipherCore.state[1 * 4 + i] = (tmpState[0 * 4 + i]
                            ^ CipherCore.gmul2(tmpState[1 * 4 + i])
                            ^ CipherCore.gmul3(tmpState[2 * 4 + i]) ^ tmpState[3 * 4 + i])
                            & 0xff;
                    CipherCore.state[2 * 4 + i] = (tmpState[0 * 4 + i] ^ tmpState[1 * 4 + i]
                            ^ CipherCore.gmul2(tmpState[2 * 4 + i])
                            ^ CipherCore.gmul3(tmpState[3 * 4 + i])) & 0xff;
                    CipherCore.state[3 * 4 + i] = (CipherCore
                            .gmul3(tmpState[0 * 4 + i]) ^ tmpState[1 * 4
                            + i] ^ tmpState[2 * 4 + i]
                            ^ CipherCore.gmul2(tmpState[3 * 4 + i])) & 0xff;
                }
            }

            // 当前轮密钥与text异或
            CipherCore.addRoundKey(round);
        }

        int[] cipherText = new int[16];
        for (int i = 0; i < 16; i++) {
            cipherText[i] = CipherCore.state[i % 4 * 4 + i / 4];
        }

        int tempRet = 0;
        // Each byte adds its value mod 10 as one decimal digit, so tempRet stays at most 999999.
        // For example, bytes 200, 19 and 7 give the digits 0, 9 and 7.
        for (int i = 0; i < 6; i++) {
            int x = ((cipherText[i]) % 10);
            tempRet = tempRet * 10 + x;
        }

        String sRet = Integer.toString(tempRet);
        // Integer.toString drops leading zero digits, so digits 0,0,4,2,7,1 give 4271, which is
        // padded back to 004271.
        if (sRet.length() != 6) {
            int gap = 6 - sRet.length();
            for (int i = 0; i < gap; i++) {
                sRet = "0" + sRet;
            }
        }

        return sRet;
    }
}
